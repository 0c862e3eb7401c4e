/*
 * Form plugin for the collaborative plan order bill. It narrows lookup lists and checks that
 * required fields are set before a lookup opens. When the material changes, it fills the base unit
 * and the material plan, or clears the material if no plan with the collaborative-part attribute
 * exists for the demand org. When the demand date changes, it moves the date to a working day from
 * the demand org's default plan calendar. It cancels save, submit and audit when the demand org
 * equals the supply org. All of these steps read and write the shared form model fields org,
 * supplyorg, materiel, materialplanid, baseunit, plantags and demanddate.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Audit;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.mmc.mrp.common.enums.MaterialAttrEnum;
import kd.mmc.mrp.common.util.ControlUtil;
import kd.mpscmm.msplan.mrp.business.helper.PlanOrderHelper;

/**
 * 协同计划订单编辑插件
 *
 */
public class CollaboPlanOrderEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

	/**
	 * Entity key passed to PlanOrderHelper.getMaterialInfo as the table in which material plans
	 * are looked up.
	 */
	private static final String MPDM_MATERIAL_PLAN = "mpdm_materialplan";//物料生产计划表

	private static final Log log = LogFactory.getLog(CollaboPlanOrderEdit.class);

	/**
	 * Registers this plugin as the lookup listener for the three basedata fields, so that
	 * beforeF7Select receives their events.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only materiel is null-checked. configuredcode and materialplanid are used directly, so
		// the form must contain both, or registration throws a NullPointerException.
		if (this.getControl("materiel") != null) {// 物料基础资料
			BasedataEdit materiel = this.getControl("materiel");
			materiel.addBeforeF7SelectListener(this);
		}

		BasedataEdit configuredcode = this.getControl("configuredcode");
		configuredcode.addBeforeF7SelectListener(this);

		BasedataEdit materialplanid = this.getControl("materialplanid");
		materialplanid.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	/**
	 * Dispatches on the control key. Each helper either appends conditions to qfilters or cancels
	 * the event. For materialplanid nothing is added, so that list opens with its own filters.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		Control con = (Control) e.getSource();
		String key = con.getKey();
		List<QFilter> qfilters = new ArrayList<QFilter>();
		ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
		if (key.equals("materiel")) {//物料
			beforeMaterialSelect(e, qfilters);
		} else if (key.equals("configuredcode")) {
			beforeConfiguredcodeSelect(e, qfilters);
		} else if (key.equals("materialplanid")) {

		}
		// Conditions are appended to whatever the list already filters on, and they replace
		// nothing.
		if (!qfilters.isEmpty()) {
			listShowParameter.getListFilterParameter().getQFilters().addAll(qfilters);
		}
	}

	/**
	 * Limits configured codes to the chosen material. With no material, the lookup is cancelled
	 * and a tip asks for the material first.
	 */
	private void beforeConfiguredcodeSelect(BeforeF7SelectEvent evt, List<QFilter> qfilters) {
		DynamicObject material = (DynamicObject) this.getModel().getValue("materiel");
		if (material == null) {
			this.getView()
					.showTipNotification(ResManager.loadKDString(
							"请先录入物料编码", "CollaboPlanOrderEdit_7", "mmc-mrp-formplugin", new Object[0]));
			evt.setCancel(true);
			return;
		}
		Long materialId = material.getLong("id");
		qfilters.add(new QFilter("material.id", "=", materialId));
	}

	/**
	 *  物料字段的过滤条件
	 *
	 * @param evt
	 * @param qfilters
	 */
	private void beforeMaterialSelect(BeforeF7SelectEvent evt, List<QFilter> qfilters) {
		// Only enforces that the demand org is chosen before the lookup opens. It adds no
		// condition to qfilters.
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		if (org == null) {
			this.getView()
					.showTipNotification(ResManager.loadKDString(
							"请先录入需求组织", "CollaboPlanOrderEdit_5", "mmc-mrp-formplugin", new Object[0]));
			evt.setCancel(true);
			return;
		}
	}

	/**
	 * 查询物料计划表信息
	 *
	 * @param orgId
	 * @param mid
	 */
	private DynamicObject getMaterialPlan(Long orgId, Long mid) {
		DynamicObject plan = null;
		// A zero id on either side skips the query and returns null. Callers pass 0 when the model
		// field is empty.
		if (mid != 0 && orgId != 0) {
			// 根据物料Id、需求组织、物料计划类型、物料属性（内协件）查询相关的物料计划
			plan = PlanOrderHelper.getMaterialInfo(mid, orgId, MPDM_MATERIAL_PLAN, "masterid,id,createorg,plantags", null,
					MaterialAttrEnum.COLLABORATIVEPART.getValue(), false);
		}
		return plan;
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		// Applies only to Save, Submit and Audit. An empty org or supply org counts as id 0.
		if (e.getSource() instanceof Save || e.getSource() instanceof Submit || e.getSource() instanceof Audit) {
			long orgId = getModel().getValue("org") == null ? 0L
					: ((DynamicObject) getModel().getValue("org")).getLong("id");
			long supplyorgId = getModel().getValue("supplyorg") == null ? 0L
					: ((DynamicObject) getModel().getValue("supplyorg")).getLong("id");
			// The check needs a real demand org. For example, org 100 with supply org 100 is
			// cancelled. Org 100 with supply org 200 passes, and so does org 0 with supply org 0.
			if (orgId != 0 && orgId == supplyorgId) {
				this.getView()
						.showErrorNotification(ResManager.loadKDString(
								"需求组织不允许和供应组织相同", "CollaboPlanOrderEdit_4", "mmc-mrp-formplugin",
								new Object[0]));
				e.setCancel(true);
			}
		}

	}

	/**
	 * 属性变化
	 *
	 * @param e
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		ChangeData[] changeDatas = e.getChangeSet();
		IDataEntityProperty dataEntityProperty = e.getProperty();
		// A missing property yields a null name, which matches none of the branches below.
		String propertyName = dataEntityProperty == null ? null : dataEntityProperty.getName();
		// Every row in the change set is handled with the same property name.
		for (ChangeData changeData : changeDatas) {
			propertyChanged(changeData, propertyName);
		}
	}

	/***
	 * 字段值改变
	 *
	 * @param changeData
	 * @param propertyName
	 **/
	private void propertyChanged(ChangeData changeData, String propertyName) {
		Object newObject = changeData.getNewValue();
		Object oldObject = changeData.getOldValue();
		DynamicObject dataEntity = changeData.getDataEntity();

		// Material change. The material and org are read back from the model, not from changeData,
		// and any id missing from either becomes 0, which skips the plan lookup.
		if ("materiel".equals(propertyName)) {//物料编码
			// When the material is cleared nothing happens, so the base unit, plan and plan tags
			// keep their earlier values.
			if (newObject == null) {//判断物料是否为空
				return;
			}
			DynamicObject dyn = null;
			if (this.getModel().getValue("materiel") != null) {
				dyn = (DynamicObject) this.getModel().getValue("materiel");  //判断物料
			}
			DynamicObject org = null;
			if (this.getModel().getValue("org") != null) {
				org = (DynamicObject) this.getModel().getValue("org");// 判断需求组织
			}
			long materialId = 0;
			if (dyn != null && dyn.get("id") != null) {
				materialId = dyn.getLong("id");
			}
			long orgId = 0;
			if (org != null && org.get("id") != null) {
				orgId = org.getLong("id");
			}
			//物料计划表赋值
			DynamicObject materPlan = null;
			if (materialId != 0 && orgId != 0) {
				materPlan = getMaterialPlan(orgId, materialId);
			}

			// 把物料的基本单位带入基本单位字段
			if (dyn != null && dyn.get("baseunit.id") != null) {
				this.getModel().setValue("baseunit", dyn.getLong("baseunit.id"));
			}

			// With a plan found, the plan id and its plan tags are copied in. The auxiliary
			// property is made mandatory exactly when PlanOrderHelper.dealAuxptyEntry reports a
			// plan-affecting attribute on the material.
			if (materPlan != null) {
				this.getModel().setValue("materialplanid", materPlan.getLong("id"));
				this.getModel().setValue("plantags", materPlan.getDynamicObject("plantags"));
				// 判断物料主记录的物料属性里是否有参与计划的物料属性
				boolean isAffectPlan = PlanOrderHelper.dealAuxptyEntry(dyn, null);
				if (isAffectPlan) {
					ControlUtil.setControlMustInput(this.getView(), "auxproperty", "", true);
				} else {
					ControlUtil.setControlMustInput(this.getView(), "auxproperty", "", false);
				}
			} else {// 在物料计划表找不到物料信息
				this.getModel().setValue("materiel", null);
				this.getView().showTipNotification(ResManager.loadKDString(
						"不存在物料属性为内协件的物料计划信息。", "CollaboPlanOrderEdit_8", "mmc-mrp-formplugin", new Object[0]));
			}
		} else if ("demanddate".equals(propertyName)) {//需求日期
			// The format-then-parse round trip below drops the time of day. For example, 15:30 on
			// a day becomes midnight of that day, so the later compareTo compares whole days only.
			SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
			if (newObject == null) { //防止空指针
				return;
			}
			Date date = (Date) newObject;
			String dateStr = sim.format(date);   //将日期转换成格式：yyyy-MM-dd类型
			// The working-day lookup gets the untruncated date. It returns null when there is no
			// org, no default calendar, or the date is outside the calendar.
			Date workDate = getRecentWorkDate(date);  //获取接近的一个工作日
			try {
				date = sim.parse(dateStr);
				if (workDate != null) {
					String workStr = sim.format(workDate);
					workDate = sim.parse(workStr);
				}
			} catch (ParseException e) {
				log.info(e.getMessage());
			}

			// With no working day found, the field is written back with the previous date. If
			// there was none, the entered date is kept.
			if (workDate == null) {
				ControlUtil.setOldValue(this.getView(), this.getModel(), dataEntity, "demanddate",
						oldObject == null ? newObject : oldObject);
			} else {
				ControlUtil.setOldValue(this.getView(), this.getModel(), dataEntity, "demanddate", workDate);
				// The tip appears only when the working day falls on a different day from the
				// entered date.
				if (workDate.compareTo(date) != 0) {
					showDemandDate();
				}
			}

		} else if ("materialplanid".equals(propertyName)) {

		}
	}

	/**
	 * Reads the org name without a null check. It is reached only after getRecentWorkDate returned
	 * a date, which requires an org.
	 */
	public void showDemandDate() {
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");//需求组织
		this.getView().showTipNotification(String.format(ResManager.loadKDString("需求日期为非工作日，自动向后切换至工作日。",
				"CollaboPlanOrderEdit_6", "mmc-mrp-formplugin", new Object[0]), org.getString("name")));
	}

	/**
	 * 获取需求日期之后最近的工作日
	 *
	 * @param date
	 * @return
	 */
	private Date getRecentWorkDate(Date date) {
		// Returns null in three cases, each with its own tip: no demand org, no default plan
		// calendar for the org, or a date outside that calendar's range.
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");//需求组织
		if (org == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请录入需求组织", "CollaboPlanOrderEdit_2",
					"mmc-mrp-formplugin",
					new Object[0]));
			return null;
		}
		// The calendar is fetched only to confirm that it exists. The working-day search itself is
		// done by PlanOrderHelper.getRecentWorkDate from the org id.
		DynamicObjectCollection colByOrg = PlanOrderHelper.getDefCalendar(null,
				org.getLong("id"));// 获取组织的默认计划日历
		if (colByOrg == null) {
			this.getView().showTipNotification(String.format(ResManager
					.loadKDString("需求组织[%s]未设置默认计划日历，请先设置默认计划日历", "CollaboPlanOrderEdit_1",
							"mmc-mrp-formplugin", new Object[0]), org.getString("name")));
			return null;
		}

		Date workDate = PlanOrderHelper.getRecentWorkDate(date, org.getLong("id"));// 获取最近的工作日

		if (workDate == null) {
			this.getView().showTipNotification(String.format(ResManager
					.loadKDString("需求日期超出需求组织[%s]设置的默认计划日历的日期范围", "CollaboPlanOrderEdit_3",
							"mmc-mrp-formplugin", new Object[0]), org.getString("name")));

		}
		return workDate;
	}

	/**
	 * Fills materialplanid from a fresh lookup when a material is set but the plan is empty. The
	 * org is read without a null check, so it must be set first.
	 */
	private void checkMaterialplanValue() {
		DynamicObject material = (DynamicObject) this.getModel().getValue("materiel");
		DynamicObject materialplan = (DynamicObject) this.getModel().getValue("materialplanid");
		if (material != null && materialplan == null) {
			DynamicObject org = (DynamicObject) this.getModel().getValue("org");
			DynamicObject materPlan = getMaterialPlan(org.getLong("id"), material.getLong("id"));
			if (materPlan != null) {
				this.getModel().setValue("materialplanid", materPlan.getLong("id"));
			}
		}
	}
}
