-- Example data: three calculation logs and result rows tied to them.
INSERT INTO t_mrp_caculate_log (fid, fnumber, fclearstatus, fruntype, fstartdate) VALUES
 (1, 'LOG-OLD', 'A', 'A', DATEADD(DAY, -30, CURRENT_DATE)),
 (2, 'LOG-NEW', 'A', 'A', CURRENT_DATE),
 (3, 'LOG-SIM', 'A', 'B', DATEADD(DAY, -30, CURRENT_DATE));
INSERT INTO t_mrp_calcdetail (fid, fcaculatelog) VALUES (10, 'LOG-OLD'), (11, 'LOG-NEW');
INSERT INTO t_mrp_gdd_source_base (fid, fcaculatelog) VALUES (20, 1), (21, 2), (22, 3);
INSERT INTO t_mrp_adjustsuggest (fid, fplannum) VALUES (30, 1);
INSERT INTO t_mrp_cps_shortage (fid, fcaculatelog) VALUES (40, 'LOG-OLD'), (41, 'LOG-SIM');
