-- Example data: tool resources, a project, cards and two tool need plans.
INSERT INTO t_org (fid, fnumber, fname) VALUES (100, 'O100', '工厂A'), (200, 'O200', '工厂B');
INSERT INTO t_mrp_toolresource (fid, fnumber) VALUES (31, 'TR-01'), (32, 'TR-02');
INSERT INTO t_bd_project (fid, fnumber) VALUES (41, 'PRJ-1');
INSERT INTO t_mrp_toolcard (fid, fnumber) VALUES (51, 'CARD-1');
INSERT INTO t_msplan_toolneedplan (fid, fbillno, forg, fproject) VALUES (500, 'TNP-001', 100, 41), (600, 'TNP-002', 200, NULL);
INSERT INTO t_msplan_toolneedplanentry (fentryid, fid, fseq, fresource, fresult, fqty, fcardno, fsuppyidtype, fstime, fftime) VALUES
 (5001, 500, 1, 31, 'B', 2, 51, 'A', DATE '2027-03-01', DATE '2027-03-10'),
 (5002, 500, 2, 31, 'D', 5, NULL, 'B', DATE '2027-03-05', DATE '2027-03-20'),
 (5003, 500, 3, 31, 'A', 1, NULL, 'A', DATE '2027-03-01', DATE '2027-03-02'),
 (5004, 500, 4, 32, 'C', 3, NULL, 'A', DATE '2027-03-01', DATE '2027-03-02'),
 (6001, 600, 1, 31, 'B', 7, NULL, 'A', DATE '2027-03-01', DATE '2027-03-02');
INSERT INTO t_mrp_resconfcoor (fid, forg, ftoolneedres) VALUES (1, 100, NULL);
INSERT INTO t_mrp_resconfcoorentry (fentryid, fid, fseq, ftoolnumber, ftnpentrybeid) VALUES (11, 1, 1, 'TNP-001', 5002);
