-- Example data: orgs and their views, materials with plans, a plan calendar.
INSERT INTO t_org (fid, fnumber, fname) VALUES (100, 'O100', '工厂A'), (200, 'O200', '工厂B'), (300, 'O300', '销售公司');
INSERT INTO t_org_structure (fid, forg, fview) VALUES (1, 100, 'plan'), (2, 200, 'plan'), (3, 300, 'sale');
INSERT INTO t_bd_measureunits (fid, fname) VALUES (10, '件');
INSERT INTO t_bd_material (fid, fnumber, fname, fbaseunit) VALUES (501, 'M001', '齿轮', 10), (502, 'M002', '轴', 10);
INSERT INTO t_bd_materialauxpty (fentryid, fid, fseq, fauxpty, fisaffectplan) VALUES (5011, 501, 1, '颜色', TRUE);
INSERT INTO t_mpdm_plantag (fid, fnumber) VALUES (60, 'PT01');
INSERT INTO t_mpdm_materialplan (fid, fmasterid, fcreateorg, fplantags, fmaterialattr) VALUES
 (701, 501, 100, 60, '10040'), (702, 502, 100, NULL, '10050');
INSERT INTO t_bd_configuredcode (fid, fnumber, fmaterial) VALUES (801, 'CC-1', 501), (802, 'CC-2', 502);
INSERT INTO t_mrp_plancalendar (fid, fnumber, forg, fisdefault, fstartdate, fenddate) VALUES
 (900, 'CAL-100', 100, TRUE, DATE '2027-01-01', DATE '2027-01-31');
INSERT INTO t_mrp_plancalendarentry (fentryid, fid, fseq, fdate, fworkday) VALUES
 (9001, 900, 1, DATE '2027-01-01', TRUE), (9002, 900, 2, DATE '2027-01-02', FALSE),
 (9003, 900, 3, DATE '2027-01-03', FALSE), (9004, 900, 4, DATE '2027-01-04', TRUE),
 (9005, 900, 5, DATE '2027-01-05', TRUE);
