INSERT INTO t_org (fid, fnumber, fname) VALUES (100, 'O1', '工厂A');
INSERT INTO t_mrp_planprogram (fid, fnumber) VALUES (7, 'PP-1');
INSERT INTO t_bd_material (fid, fnumber, fname) VALUES (501, 'M001', '钢板'), (502, 'M002', '螺栓'), (503, 'M003', '垫片');
INSERT INTO t_bd_materialgroup (fid, fnumber, fparent) VALUES (1, 'G1', 0), (2, 'G1.1', 1), (3, 'G1.1.1', 2);
INSERT INTO t_bd_materialgroupdetail (fid, fmaterial, fgroup) VALUES (1, 502, 2), (2, 503, 3);
INSERT INTO t_mrp_plandispatch (fid, freqplannumber) VALUES (9, 'RP-1');
INSERT INTO t_mds_rplancalf7 (fid, fbillno, fname, fbillstatus, fcalstatus) VALUES (1, 'RP-1', '一月', 'C', 'B'), (2, 'RP-2', '二月', 'C', 'B'), (3, 'RP-3', '三月', 'A', 'B'),
 (4, 'RP-4', 'd', 'C', 'B'), (5, 'RP-5', 'e', 'C', 'B'), (6, 'RP-6', 'f', 'C', 'B'), (7, 'RP-7', 'g', 'C', 'B'), (8, 'RP-8', 'h', 'C', 'B'), (9, 'RP-9', 'i', 'C', 'B'), (10, 'RP-10', 'j', 'C', 'B'), (11, 'RP-11', 'k', 'C', 'B');
INSERT INTO t_mds_setofftool (fid, fnumber, fname) VALUES (21, 'FT-1', '周预测'), (22, 'FT-2', '月预测');
INSERT INTO t_mds_siteschemedef (fid, fnumber, fname, fstatus, fenable) VALUES (31, 'SS-1', '华东', 'C', '1'), (32, 'SS-2', '华南', 'C', '1'), (33, 'SS-3', '停用', 'C', '0'), (34, 'SS-4', '暂存', 'A', '1');
INSERT INTO t_mds_forecastcalplan (fid, fbillno, fname, fbillstatus, fcalstatus) VALUES (41, 'FP-1', '一季度', 'C', '1'), (42, 'FP-2', '二季度', 'C', '1'), (43, 'FP-3', '未运行', 'C', '0');
