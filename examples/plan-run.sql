INSERT INTO t_org (fid, fnumber, fname) VALUES (100, 'O1', '工厂A');
INSERT INTO t_mrp_planprogram (fid, fnumber) VALUES (7, 'PP-1');
INSERT INTO t_bd_material (fid, fnumber, fname) VALUES (501, 'M001', '钢板'), (502, 'M002', '螺栓'), (503, 'M003', '垫片');
INSERT INTO t_bd_materialgroup (fid, fnumber, fparent) VALUES (1, 'G1', 0), (2, 'G1.1', 1), (3, 'G1.1.1', 2);
INSERT INTO t_bd_materialgroupdetail (fid, fmaterial, fgroup) VALUES (1, 502, 2), (2, 503, 3);
INSERT INTO t_mrp_plandispatch (fid, freqplannumber) VALUES (9, 'RP-1');
