-- Example data: two runs (LOG-2 the latest), their purchase forecasts, base data.
INSERT INTO t_mrp_caculate_log (fid, fnumber, fclearstatus, fruntype, fstartdate, fcalculatestatus, forg) VALUES
 (1, 'LOG-1', 'A', 'A', '2024-01-01', 'A', 100), (2, 'LOG-2', 'A', 'A', '2024-02-01', 'A', 100);
INSERT INTO t_bos_user (fid, fname) VALUES (1, 'Admin'), (11, 'Li'), (12, 'Wang');
INSERT INTO t_bd_measureunits (fid, fname) VALUES (21, 'pcs');
INSERT INTO t_bd_material (fid, fnumber, fname, fbaseunit) VALUES
 (31, 'M001', 'Bolt', 21), (32, 'M002', 'Nut', 21), (33, 'M003', 'Washer', 21), (34, 'M004', 'Pin', 21);
INSERT INTO t_mrp_planprogram (fid, fnumber) VALUES (41, 'PP-01');
INSERT INTO t_mrp_planprogramorg (fentryid, fid, fseq, fentryinvstrategy) VALUES (42, 41, 1, 43);
INSERT INTO t_mrp_invstrategy (fid) VALUES (43);
INSERT INTO t_mrp_invstrategystock (fentryid, fid, fseq, fstocknumber, fstockorg, fwastewarehouse) VALUES
 (44, 43, 1, 501, 100, TRUE), (45, 43, 2, 502, 100, FALSE);
INSERT INTO t_mrp_calcdetail (fid, fcaculatelog, fmrpplan) VALUES (51, 'LOG-2', 41);
INSERT INTO t_im_inv_realbalance (fid, fmaterial, fwarehouse, forg, fbaseqty) VALUES (61, 33, 501, 100, 4), (62, 33, 502, 100, 9);
INSERT INTO t_mpdm_plantag (fid, fnumber) VALUES (71, 'TAG-A');
INSERT INTO t_mpdm_materialplan (fid, fmasterid, fcreateorg, foperator, fplantags) VALUES (81, 33, 100, 12, 71);
INSERT INTO t_mpdm_demandgroup (fid, fenable) VALUES (91, '1');
INSERT INTO t_mpdm_demandgroupentry (fentryid, fid, fseq, foperator) VALUES (92, 91, 1, 11);
INSERT INTO t_msplan_invlevel (fid, ftype) VALUES (95, 'A');
INSERT INTO t_msplan_invlevelentry (fentryid, fid, fseq, forg, fmaterial, foperator, fplantag) VALUES (96, 95, 1, 100, 34, 11, 71);
INSERT INTO t_mrp_dateset (fid) VALUES (97);
INSERT INTO t_mrp_pur_fctdata (fid, fcaculatelog, fdateinfo_tag, fplangram) VALUES
 (1001, 'LOG-1', '["2024/01/01","2024/01/02-2024/01/07"]', 41), (1002, 'LOG-2', '["2024/01/01","2024/01/02-2024/01/07"]', 41);
INSERT INTO t_mrp_pur_fctentry (fentryid, fid, fseq, fmaterialid, funitid, foperator, fremarks, fpublished, fsplited,
 fdatatype, ftotalqty, fdateqty_tag) VALUES
 (2001, 1002, 1, 31, 21, 11, '', '0', 'N', 'A', 8, '{"2024/01/01":3,"2024/01/02-2024/01/07":5}'),
 (2002, 1002, 2, 31, 21, 11, '', '0', 'N', 'B', 8, '{"2024/01/01":3,"2024/01/02-2024/01/07":5}'),
 (2003, 1002, 3, 32, 21, 12, '', '0', 'N', 'A', 2, '{"2024/01/01":2}'),
 (2004, 1002, 4, 32, 21, 12, '', '0', 'N', 'B', 2, '{"2024/01/01":2}'),
 (2101, 1001, 1, 31, 21, 11, '', '0', 'N', 'A', 1, '{"2024/01/01":1}');
