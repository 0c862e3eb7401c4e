-- Example data: field mappings with their source bills, configs and two range bills.
INSERT INTO t_bos_entityobject (fid, fname) VALUES
 ('pm_purapplybill', '采购申请单'), ('im_inv_realbalance', '即时库存'), ('pm_purorderbill', '采购订单');
INSERT INTO t_mrp_billfieldtransfer (fid, fnumber, fsrcbill) VALUES
 (11, 'T-PA', 'pm_purapplybill'), (12, 'T-INV', 'im_inv_realbalance'), (13, 'T-PO', 'pm_purorderbill');
INSERT INTO t_mrp_supdemconfig (fid, fnumber, fbillfieldtransfer) VALUES
 (21, 'DEM-PA', 11), (22, 'DEM-LOST', 99), (23, 'SUP-INV', 12), (24, 'SUP-PO', 13);
INSERT INTO t_mrp_supdem_range (fid) VALUES (1), (2);
INSERT INTO t_mrp_supdem_demand (fentryid, fid, fseq, fdemandconfig) VALUES (101, 1, 1, 21);
INSERT INTO t_mrp_supdem_supply (fentryid, fid, fseq, fsupplyconfig) VALUES (201, 1, 1, 23);
