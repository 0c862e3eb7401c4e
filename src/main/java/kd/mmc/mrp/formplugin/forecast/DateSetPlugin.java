/*
 * Checks the period-setting rows before a save and closes the form after a successful save.
 * beforeDoOperation walks the "entryentity" rows and keeps the first row index seen for each
 * DateType of day, week and month. It reports every later row that repeats one of those types and
 * adds up "num" over every row that has a type. Messages are joined through appendStr; if there
 * are any, they are shown together and the save is cancelled. afterDoOperation closes the view
 * only when the save result is non-null and successful.
 */
package kd.mmc.mrp.formplugin.forecast;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MessageTypes;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.mmc.mrp.common.enums.DateType;

/**
 * 预测设置-时段设置
 */
public class DateSetPlugin extends AbstractFormPlugin {
	/**
	 * 时段设置总列数上限
	 */
	private static final int COUNT = 180;

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String opKey = operate.getOperateKey();

		if (StringUtils.equals("save", opKey)) {

			// 单行 的单位不能重复， 且总数不能超过180
			StringBuilder error = new StringBuilder();
			// -1 means no row with this unit has been seen yet; otherwise it holds the zero-based
			// index of the first such row.
			int day = -1;
			int week = -1;
			int month = -1;
			int sum = 0;
			DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
			for (int i = 0; i < entryentity.size(); i ++) {
				DynamicObject entry = entryentity.get(i);
				String type = entry.getString("type");
				DateType dateType = DateType.fromValue(type);
				if (dateType == null) {// 未选择不校验
					continue;
				}

				int num = entry.getInt("num");
				switch (dateType) {
				case DAY:
					// Every later duplicate is paired with the first row of that unit, shown
					// 1-based: day rows at indexes 0, 2 and 4 report "1,3" and "1,5".
					if (day >= 0) {
						appendStr(error, String.format(ResManager
								.loadKDString("第%1$s，%2$s行，单位相同，请至少修改一项。", "DateSetPlugin_0", "mmc-mrp-formplugin"),
								day + 1, i + 1));
					} else {
						day = i;
					}
					break;
				case WEEK:

					if (week >= 0) {
						appendStr(error, String.format(ResManager
								.loadKDString("第%1$s，%2$s行，单位相同，请至少修改一项。", "DateSetPlugin_0", "mmc-mrp-formplugin"),
								week + 1, i + 1));
					} else {
						week = i;
					}
					break;
				case MONTH:
					if (month >= 0) {
						appendStr(error, String.format(ResManager
								.loadKDString("第%1$s，%2$s行，单位相同，请至少修改一项。", "DateSetPlugin_0", "mmc-mrp-formplugin"),
								month + 1, i + 1));
					} else {
						month = i;
					}
					break;
				default:
					break;
				}

				// A row whose type maps to a DateType other than DAY, WEEK or MONTH still counts
				// toward the total; rows with no recognised type were skipped above.
				sum += num;
			}

			// A total of exactly 180 passes, while 181 adds the column-limit message after any
			// duplicate-unit messages.
			if (sum > COUNT) {
				appendStr(error,
						ResManager.loadKDString("时段设置总列数大于180列，请修改设置。", "DateSetPlugin_1", "mmc-mrp-formplugin"));
			}

			if (error.length() > 0) {
				getView().showMessage(
						ResManager.loadKDString("操作失败", "DateSetPlugin_2", "mmc-mrp-formplugin"),
						error.toString(), MessageTypes.Commit);
				// Cancelling keeps the form open, because the view is closed only after a
				// successful save.
				args.setCancel(true);
			}
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		String opKey = e.getOperateKey();
		if (StringUtils.equals(opKey, "save")) {
			if (e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
				getView().close();
			}
		}
	}

	/**
	 * 拼接提示信息
	 */
	private void appendStr(StringBuilder error, String msg) {
		// The separator goes only between messages, so the text never starts with a line break.
		if (error.length() > 0) {
			error.append("\r\n");
		}

		error.append(msg);
	}
}
