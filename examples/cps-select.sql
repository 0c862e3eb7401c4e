INSERT INTO t_bos_entityobject (fid, fname) VALUES ('sm_salorder', '销售订单'), ('pom_mftorder', '生产工单'), ('pm_purorderbill', '采购订单');
INSERT INTO t_mrp_resourceregister (fid, fnumber) VALUES (61, 'D-1'), (62, 'D-2'), (63, 'D-3');
INSERT INTO t_mrp_cps_planpro (fid, fnumber) VALUES (8, 'CPS-1');
INSERT INTO t_mrp_cps_planproentry (fentryid, fid, fresourceregister, fentrydemandsrc, fentryismrpoperat) VALUES (1, 8, 61, 'sm_salorder', TRUE), (2, 8, 63, 'pm_purorderbill', TRUE);
INSERT INTO t_mrp_cps_planprosc (fentryid, fid, fresourceregisters, fentrysupplyres, fentryisscmrpoperat) VALUES (3, 8, 62, 'pom_mftorder', TRUE);
INSERT INTO t_mrp_billfieldtransfer (fid, fnumber, fsrcbill) VALUES (31, 'T1', 'sm_salorder'), (32, 'T2', 'pom_mftorder');
INSERT INTO t_mrp_resource_dataconfig (fid, fbillfieldtransfer) VALUES (41, 31), (42, 32);
INSERT INTO t_org (fid, fnumber, fname) VALUES (100, 'O1', '工厂A');
