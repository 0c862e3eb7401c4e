/*
 * Purchase demand forecast entry plugin that fills in the hooks of AbstractFctEntryPlugin. It
 * takes the select fields from "mrp_pur_fctdata", the unit column id from the entry metadata, and
 * the date columns from the JSON show parameter "dateInfo". After binding, it fixes the material
 * columns and makes the grid read-only. Only changes to "page" or "pagerow" reach the base class's
 * change handling.
 */
package kd.mmc.mrp.formplugin.forecast;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.mmc.mrp.common.util.ForecastUtils;

/**
 * 采购需求预测
 */
public class PurForecastEntryPlugin extends AbstractFctEntryPlugin {

	@Override
	protected String getSelectFields() {
		return ForecastUtils.getSelectFields("mrp_pur_fctdata");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		EntryGrid entryGrid = this.getControl("entryentity");
		entryGrid.setColumnProperty("material", "isFixed", true);
		entryGrid.setColumnProperty("materialname", "isFixed", true);
		this.getView().setEnable(false, "entryentity");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// Every other property change is dropped here, so paging is the only edit that runs the
		// inherited logic.
		if ("page".equals(name) || "pagerow".equals(name)) {
			super.propertyChanged(e);
		}
	}
	
	/**
	 * 获取单据行动态列  单据行单位字段标识
	 * 
	 * @param formId  单据标识
	 */
	@Override
	protected String getUnitFieldKey(String formId) {
		// Returns the control id, not the key, of the first entry item whose key matches "unit"
		// ignoring case, or null if there is none.
		EntryAp entryAp = this.getEntryApByMeta(formId);
		List<ControlAp<?>> items = entryAp.getItems();
		String unitFieldId = null;
		for (ControlAp<?> ap : items) {
			if (StringUtils.equalsIgnoreCase(ap.getKey(), "unit")) {
				unitFieldId = ap.getId();
				break;
			}
		}
		return unitFieldId;
	}
	
	@Override
	protected List<String> getDateCols(FormShowParameter formShowParameter) {
		
		String dateJson = (String) formShowParameter.getCustomParam("dateInfo");
		// A missing or blank parameter gives null rather than an empty list.
		if (StringUtils.isBlank(dateJson)) {
			return null;
		}
		@SuppressWarnings("unchecked")
		List<String> dateList = SerializationUtils.fromJsonString(dateJson, List.class);
		return dateList;
	}
}
