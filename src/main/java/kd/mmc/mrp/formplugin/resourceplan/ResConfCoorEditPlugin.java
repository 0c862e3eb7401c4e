/*
 * Edit form for resource coordination data. Its new-coordination-row operation opens a
 * multi-select list of tool demand plans. The list shows only plans for the header org whose
 * entries use the header tool resource, have result type B, C or D and are not already linked to a
 * row. When the list closes, the callback matches the same action id and turns each selected list
 * row into a new coordinated-data row. Each row is filled from the plan header and from the plan
 * entry that was selected.
 */
package kd.mmc.mrp.formplugin.resourceplan;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 资源调整协调数据编辑页面插件
 *
 */
public class ResConfCoorEditPlugin extends AbstractFormPlugin {


	private static final String ORG = "org";
	private static final String TOOLNEEDNUM = "toolneednum";
	private static final String PROJECT = "project";
	private static final String TOOLNEEDRES = "toolneedres";
	//协调数据
	private static final String BECOORENTRY = "becoorentry";
	private static final String TOOLNUMBER = "toolnumber";
	private static final String COORPROJECT = "coorproject";
	private static final String PLANENDTIME="planendtime";
	private static final String PLANSTARTTIME="planstarttime";
	private static final String PLANQTY="planqty";
	private static final String COORQTY="coorqty";
	private static final String BECOORUSER = "becooruser";
	private static final String NEWCOORENTRY = "newcoorentry";
	private static final String TNPENTRYBEID = "tnpentrybeid";
	private static final String COORSTARTTIME = "coorstarttime";
	private static final String COORENDTIME = "coorendtime";
	private static final String CARDNO = "cardno";
	private static final String SUPPYSTYPE = "suppystype";
	//结果类型
	private static final String RESULT = "result";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate source = (AbstractOperate) evt.getSource();
		String key = source.getOperateKey();
		//新增【协调数据】
		if (NEWCOORENTRY.equals(key)) {
			//【工具资源】
			DynamicObject toolres = (DynamicObject) getModel().getValue(TOOLNEEDRES);
			// Both header fields are needed before the list opens. A missing tool resource or org
			// shows a tip and cancels the operation.
			if (toolres == null) {
				getView().showTipNotification(ResManager.loadKDString("单据头的\"工具资源\"为空，无法新增【被协调数据】数据行。", "ResConfCoorEditPlugin_0", "mmc-mrp-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			}
			DynamicObject org = (DynamicObject) getModel().getValue(ORG);
			if (org == null) {
				getView().showTipNotification(ResManager.loadKDString("请先选择业务组织。", "ResConfCoorEditPlugin_1", "mmc-mrp-formplugin", new Object[0]));
				evt.setCancel(true);
				return;
			} else {
				ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("msplan_toolneedplan", false);
				listShowParameter.setMultiSelect(true);
				listShowParameter.setCaption(ResManager.loadKDString("工具需求计划列表", "ResConfCoorEditPlugin_2", "mmc-mrp-formplugin", new Object[0]));
				StyleCss inlineStyleCss = new StyleCss();
				inlineStyleCss.setHeight("500");
				inlineStyleCss.setWidth("1000");
				listShowParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
				// The close callback uses NEWCOORENTRY as its action id, and closedCallBack
				// matches it without regard to case.
				listShowParameter.setCloseCallBack(new CloseCallBack(this, NEWCOORENTRY));
				List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
				//业务单元
				filters.add(new QFilter(ORG, "=", org.getPkValue()));
				filters.add(new QFilter("entryentity.resource.id", "=", toolres.getPkValue()));
				Set<String> result = new HashSet<>(16);
				result.add("B");
				result.add("C");
				result.add("D");
				//筛选条件 “结果类型”
				filters.add(new QFilter("entryentity.result", "in", result));
				// Collects the plan entry ids that existing rows already link to. Rows with a zero
				// link are skipped, and the "not in" filter then hides the linked entries so one
				// entry cannot be added twice.
				Set<Long> entryIds = new HashSet<>(16);
				//控制单据行不重复
				DynamicObjectCollection beCoorEntryCol = getModel().getEntryEntity(BECOORENTRY);
				for (DynamicObject beCoorEntry : beCoorEntryCol) {
					long entryId = beCoorEntry.getLong(TNPENTRYBEID);
					if (entryId != 0) {
						entryIds.add(entryId);
					}
				}
				filters.add(new QFilter("entryentity.id", "not in", entryIds));
				getView().showForm(listShowParameter);
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent ccb) {
		super.closedCallBack(ccb);
		String actID = ccb.getActionId();
		Object returnData = ccb.getReturnData();
		// Closing the list without a selection returns null, and nothing is added.
		if (returnData == null) {
			return;
		}
		//【协调数据】‘新增’后的回调
		if ("newcoorentry".equalsIgnoreCase(actID)) {
			ListSelectedRowCollection toolneedPlanRows = (ListSelectedRowCollection) returnData;
			// All new rows are filled between beginInit and endInit, and the grid is then
			// refreshed once with updateView.
			getModel().beginInit();
			for (ListSelectedRow toolneedPlanRow : toolneedPlanRows) {
				if (toolneedPlanRow != null) {
					//创建新协调数据行
					int index = getModel().createNewEntryRow(BECOORENTRY);
					String beBillno = toolneedPlanRow.getBillNo();
					getModel().setValue(TOOLNUMBER, beBillno, index);
					//【工具需求计划】的单据ID、单据行ID
					long billID = (Long) toolneedPlanRow.getPrimaryKeyValue();
					long billEntryID = (Long) toolneedPlanRow.getEntryPrimaryKeyValue();
					DynamicObject toolNeedPlan = BusinessDataServiceHelper.loadSingleFromCache(billID,"msplan_toolneedplan",
							"id,billno,org,billstatus,project,entryentity,entryentity.entryid,entryentity.seq,entryentity.result,entryentity.resource,entryentity.qty,entryentity.cardno,entryentity.suppyidtype,entryentity.stime,entryentity.ftime");
					//【被协调项目】
					DynamicObject beproject = (DynamicObject) toolNeedPlan.get(PROJECT);
					// The project is copied by id, and only when the plan has one with a non-zero
					// id.
					if (beproject != null && beproject.getLong("id") != 0) {
						getModel().setValue(COORPROJECT, beproject.getLong("id"), index);
					}
					// 计划开始时间、计划完成时间、计划数量
					DynamicObjectCollection needBillEntrys = toolNeedPlan.getDynamicObjectCollection("entryentity");
					for (DynamicObject needBillEntry : needBillEntrys) {
						long entryId = (Long) needBillEntry.getPkValue();
						// Only the plan entry whose id equals the selected entry id supplies the
						// times, quantity, result type, supply type and link id. If no entry
						// matches, the row keeps only the bill number and project.
						if (0 != billEntryID && entryId != 0 && entryId == billEntryID) {

							//【卡片号】
							DynamicObject cardNo = (DynamicObject) needBillEntry.get(CARDNO);
							// The card is copied only when it is set with a non-zero id.
							if (cardNo != null && cardNo.getLong("id") != 0) {
								getModel().setValue(CARDNO, cardNo, index);
							}

							Date stime = needBillEntry.getDate("stime");
							getModel().setValue(PLANSTARTTIME, stime, index);
							Date ftime = needBillEntry.getDate("ftime");
							getModel().setValue(PLANENDTIME, ftime, index);
							BigDecimal planQty = needBillEntry.getBigDecimal("qty");
							getModel().setValue(PLANQTY, planQty, index);
							//结果类型
							String result = needBillEntry.getString(RESULT);
							getModel().setValue(RESULT,result,index);
							//协调资源类型
							String suppystype = needBillEntry.getString("suppyidtype");
							getModel().setValue(SUPPYSTYPE,suppystype,index);
							//【被协调数据】中记录选择的【工具需求计划】行id
							getModel().setValue(TNPENTRYBEID, entryId, index);
						}
					}
				}
			}
			getModel().endInit();
			getView().updateView(BECOORENTRY);
		}
	}

}
