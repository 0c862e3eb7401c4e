/*
 * Subclass of the demand-bill selection form that changes two behaviours of SelectDemandBillPlugin
 * and turns several others off. For the resourceregister lookup, it replaces all list filters with
 * the set of demand numbers taken from both grids of the plangram object. It also caches each
 * demand number against its source bill in the page cache. Before the addentry operation, it
 * cancels when the selected row and the first row of entryentity1 point to different source bill
 * entities. The handlers with empty bodies do not call super, so the parent's handling of those
 * events does not run here.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;

public class CpsSelectDemandBillPlugin extends SelectDemandBillPlugin {

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		super.beforeF7Select(evt);
		// 获取控件信息
		Control con = (Control) evt.getSource();
		String key = con.getKey();
		// The two source entity keys whose demand numbers may be offered in the lookup.
		Set<String> entitySet = new HashSet<String>();
		entitySet.add("pom_mftorder");
		entitySet.add("sm_salorder");

		if (StringUtils.equalsIgnoreCase(key, "resourceregister")) {
			ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
			// 将现有过滤条件清空
			listShowParameter.getListFilterParameter().getQFilters().clear();
			DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
			// 把来源为生产工单和销售订单的需求号包括到过滤条件里
			List<Object> ids = new ArrayList<Object>();
			// Assembly rows. A demand number is offered only when the row is flagged as
			// MRP-operated and its source entity is one of the two keys. The set match works only
			// when the pk equals one of those strings.
			DynamicObjectCollection entrys = plangram.getDynamicObjectCollection("entryentity"/* 组装件 */);
			for (DynamicObject entry : entrys) {
				DynamicObject demandNo = DynamicObjDataUtil
						.getDynamicObjectDynamicObjectData(entry, "resourceregister"/* 需求号 */);
				DynamicObject entrydemandbill = DynamicObjDataUtil
						.getDynamicObjectDynamicObjectData(entry, "entrydemandsrc"/* 需求单据 */);
				boolean ismrp = DynamicObjDataUtil.getDynamicObjectBooleanData(entry, "entryismrpoperat");
				if (ismrp && demandNo != null && entrydemandbill != null
						&& entitySet.contains(entrydemandbill.getPkValue())) {
					ids.add(demandNo.getPkValue());
				}
				// entrykey：需求号pk
				if (demandNo != null && entrydemandbill != null) {
					// Cached even for rows that are not MRP-operated. A later row with the same
					// demand number overwrites the earlier source.
					getPageCache().put(demandNo.getPkValue().toString(), entrydemandbill.getPkValue().toString());
				}

			}
			// Child-item rows go through the same steps, using their own field names and the
			// supply resource as the source.
			entrys = plangram.getDynamicObjectCollection("scentryentity"/* 子项件 */);
			for (DynamicObject entry : entrys) {
				DynamicObject demandNo = DynamicObjDataUtil
						.getDynamicObjectDynamicObjectData(entry, "resourceregisters"/* 需求号 */);
				DynamicObject entrydemandbill = DynamicObjDataUtil
						.getDynamicObjectDynamicObjectData(entry, "entrysupplyres"/* 供应资源 */);
				boolean ismrp = DynamicObjDataUtil
						.getDynamicObjectBooleanData(entry, "entryisscmrpoperat");
				if (ismrp && demandNo != null && entrydemandbill != null
						&& entitySet.contains(entrydemandbill.getPkValue())) {
					ids.add(demandNo.getPkValue());
				}
				// entrykey：需求号pk
				if (demandNo != null && entrydemandbill != null) {
					getPageCache().put(demandNo.getPkValue().toString(), entrydemandbill.getPkValue().toString());
				}

			}
			// If no row qualified, the filter is an "in" over an empty list.
			listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", ids));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// The event source is cast directly, so every operation reaching this handler must be a
		// FormOperate.
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		// Runs only for addentry, and only when entryentity1 already has rows. Its row 0 is the
		// reference that the first selected row of entryentity is compared against.
		if ("addentry".equals(operateKey) && this.getModel().getEntryRowCount("entryentity1") != 0) {
			// 不能同时选择销售订单和生产订单,取分录第一行的单据实体。
			DynamicObject entrybilltype1 = (DynamicObject) this.getModel().getValue("entrybilltype1", 0);
			EntryGrid entryGrid = this.getControl("entryentity");
			// 获取选择行集合
			if (entryGrid.getSelectRows() != null && entryGrid.getSelectRows().length > 0) {
				DynamicObject entrybilltype = (DynamicObject) this.getModel().getValue("entrybilltype",
						entryGrid.getSelectRows()[0]);

				// 两者单据类型不同时，比较其源单实体
				if (!entrybilltype1.getPkValue().equals(entrybilltype.getPkValue())) {
					// 查询两个单据类型的源单实体
					DynamicObjectCollection col = QueryServiceHelper.query("mrp_resource_dataconfig",
							"id,billfieldtransfer.srcbill srcbill", new QFilter[] { new QFilter("id", "in",
									new Object[] { entrybilltype.getPkValue(), entrybilltype1.getPkValue() }) });
					String entity = "";
					// The first result sets the reference entity. Any later result with a
					// different srcbill shows a tip and cancels the operation.
					for (DynamicObject obj : col) {
						if ("".equals(entity)) {
							entity = obj.getString("srcbill");
						} else {
							if (!entity.equals(obj.getString("srcbill"))) {
								this.getView()
										.showTipNotification(
												ResManager.loadKDString("不能同时选择两种需求单据实体。",
														"CpsSelectDemandBillPlugin_0",
														"mmc-mrp-formplugin", new Object[0]));
								args.setCancel(true);
								return;
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Empty override. The parent's click handling is suppressed, and the same holds for each empty
	 * handler below.
	 */
	@Override
	public void click(EventObject evt) {
	}

	@Override
	public void afterCreateNewData(EventObject e) {
	}

	@Override
	public void propertyChanged(PropertyChangedArgs event) {
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
	}

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
	}

}
