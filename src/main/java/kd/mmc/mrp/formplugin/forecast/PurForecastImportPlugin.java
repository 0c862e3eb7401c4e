package kd.mmc.mrp.formplugin.forecast;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mmc.mrp.common.enums.DataType;
import kd.mmc.mrp.common.util.DateUtils;
import kd.mmc.mrp.common.util.ForecastUtils;
import kd.mmc.mrp.formplugin.forecast.excel.ExcelEventParser;
import kd.mmc.mrp.formplugin.forecast.excel.FctSheetContentHandler;
import kd.mpscmm.msplan.business.inventory.InvLevel;
import kd.mpscmm.msplan.business.inventory.InvLevelEntry;

public class PurForecastImportPlugin extends AbstractForecastImportPlugin {
    private final String algoKey = this.getClass().getSimpleName();
    private static final Log log = LogFactory.getLog(PurForecastImportPlugin.class);
    private static final int BATCH_SIZE = 5000;
    private static final BigDecimal MAX_QTY = new BigDecimal("1E+13");

    @Override
    protected void dealData(InputStream excelInputStream, long userId, List<String> validateErrors) {
        try {
            ORM orm = ORM.create();
            StringBuilder sb = new StringBuilder();
            Date now = new Date();
            List<Object[]> values = new ArrayList<>();
            Map<String, Map<String, Object>> newDataMap = new HashMap<>(16);
            Object[] purFctData = new Object[3];
            String lastCalcLog = "";
            IFormView parentView = this.getView().getParentView();
            if (null != parentView) {
                lastCalcLog = (String) parentView.getModel().getValue("caculatelog");
            }
            if (!ForecastUtils.isLastRunLog(lastCalcLog)) {
                validateErrors.add(String.format(ResManager.loadKDString(
                        "计划运算号[%s]不是最新的计划运算号，引入失败。", "PurForecastImportPlugin_0",
                        "mmc-mrp-formplugin", new Object[]{}), lastCalcLog));
                return;
            }
            int[] allRow = {0};
            int[] successRow = {0};
            boolean[] isAllError = {false};
            new ExcelEventParser(excelInputStream).setHandler(new FctSheetContentHandler(123, lastCalcLog) {
                private int materialIndex = -1;
                private int caculatelogIndex = -1;
                private int dataTypeIndex = -1;
                private Set<String> dateCols;
                private final Set<String> validateNumberSet = new HashSet<>();
                private final Set<String> successNumberSet = new HashSet<>();
                private Map<String, List<Map<String, Object>>> materialListMap;
                private boolean isInit = false;

                @Override
                public void endRow(int rowNum) {
                    if (rowNum == 0) {
                        this.initFirstRowInfo();
                        return;
                    }
                    if (rows.isEmpty()) {
                        return;
                    }
                    if (isError) {
                        return;
                    }
                    String materialNumber = rows.get(materialIndex);
                    String caculatelog = rows.get(caculatelogIndex);
                    if (!StringUtils.equalsIgnoreCase(this.lastCalcLog, caculatelog)) {
                        validateErrors.add(String.format(ResManager.loadKDString(
                                "第%d行数据计划运算号[%s]不是最新的计划运算号，引入失败。",
                                "PurForecastImportPlugin_1", "mmc-mrp-formplugin", new Object[]{}), rowNum + 1,
                                caculatelog));
                        validateNumberSet.add(materialNumber + "\u0001@\u0001" + rowNum);
                        return;
                    }
                    if (!isInit) {
                        this.initData();
                        isInit = true;
                    }
                    if (materialListMap == null) {
                        return;
                    }
                    if (StringUtils.isBlank(rows.get(dataTypeIndex))) {
                        validateErrors.add(String.format(ResManager.loadKDString(
                                "第%d行数据类型为空，引入失败。", "PurForecastImportPlugin_2",
                                "mmc-mrp-formplugin", new Object[]{}), rowNum + 1));
                        validateNumberSet.add(materialNumber + "\u0001@\u0001");
                        return;
                    }
                    DataType type = DataType.fromName(rows.get(dataTypeIndex));
                    if (type == null) {
                        validateErrors.add(String.format(ResManager.loadKDString(
                                "第%d行数据类型不为系统输出或发布数量，引入失败。", "PurForecastImportPlugin_3",
                                "mmc-mrp-formplugin", new Object[]{}), rowNum + 1));
                        validateNumberSet.add(materialNumber + "\u0001@\u0001");
                        return;
                    }
                    String dataType = type.getValue();

                    sb.append(materialNumber).append("\u0001@\u0001").append(dataType);
                    String numberType = sb.toString();
                    sb.setLength(0);
                    List<Map<String, Object>> list = materialListMap.get(materialNumber);
                    if (list != null) {
                        if ("B".equals(dataType)) {
                            if (!validateNumberSet.add(numberType)) {
                                validateErrors.add(String.format(
                                        ResManager.loadKDString("第%d行【发布数量】物料编码[%s]数据重复。",
                                                "PurForecastImportPlugin_4", "mmc-mrp-formplugin", new Object[]{}),
                                        rowNum + 1, materialNumber));
                                return;
                            }

                            boolean isValid = true;
                            List<Object[]> validRows = Lists.newArrayListWithCapacity(list.size());
                            for (Map<String, Object> row : list) {
                                String isSplited = (String)row.get("issplited");
                                if (!"N".equals(isSplited)) {
                                    validateErrors.add(String.format(
                                            ResManager.loadKDString("物料编码[%s]拆分状态不为[未拆分], 引入失败。",
                                                    "PurForecastImportPlugin_5", "mmc-mrp-formplugin", new Object[]{}),
                                            materialNumber));
                                    isValid = false;
                                    break;
                                }

                                String isPublished = (String) row.get("ispublished");
                                if (StringUtils.equals(isPublished, "1")) {
                                    validateErrors.add(String.format(
                                            ResManager.loadKDString("物料编码[%s]已发布, 引入失败。",
                                                    "PurForecastImportPlugin_6", "mmc-mrp-formplugin", new Object[]{}),
                                            materialNumber));
                                    isValid = false;
                                    break;
                                }

                                dataType = (String)row.get("datatype");
                                String oldRemarks = (String)row.get("remarks");
                                String oldDateQtyInfo = (String)row.get("date_qty_tag");
                                BigDecimal oldTotalQty = (BigDecimal)row.get("totalqty");
                                if ("B".equals(dataType)) {
                                    String remarks = rows.get(remarksIndex);
                                    if (!StringUtils.equals(oldRemarks, remarks)) {
                                        oldRemarks = remarks;
                                    }

                                    Map<String, BigDecimal> dateQtyMap = Maps.newHashMapWithExpectedSize(colNames.size() - qtyStartIndex);
                                    BigDecimal totalQty = BigDecimal.ZERO;
                                    for (int j = qtyStartIndex; j < colNames.size(); j++) {
                                        String colName = colNames.get(j);
                                        BigDecimal qty;
                                        try {
                                            qty = convertNumberValue(rows.get(j));
                                        } catch (Exception e) {
                                            validateErrors.add(String.format(
                                                    ResManager.loadKDString("第%1$s行，物料编码[%2$s]，时间列[%3$s]值类型不为数值。", "PurForecastImportPlugin_7", "mmc-mrp-formplugin", new Object[0]),
                                                    rowNum + 1, materialNumber, colName));
                                            isValid = false;
                                            continue;
                                        }

                                        BigDecimal summary = dateQtyMap.computeIfAbsent(colName, key -> BigDecimal.ZERO);
                                        summary = summary.add(qty);
                                        if (summary.compareTo(MAX_QTY) >= 0) {
                                            validateErrors.add(String.format(
                                                    ResManager.loadKDString("第%1$s行，物料编码[%2$s]，时间列[%3$s]数量整数位不能超过13。", "PurForecastImportPlugin_8", "mmc-mrp-formplugin", new Object[0]),
                                                    rowNum + 1, materialNumber, colName));
                                            isValid = false;
                                        } else {
                                            dateQtyMap.put(colName, summary);
                                            totalQty = totalQty.add(qty);
                                        }
                                    }
                                    oldTotalQty = totalQty;
                                    oldDateQtyInfo = SerializationUtils.toJsonString(dateQtyMap);
                                }
                                if (oldTotalQty.compareTo(MAX_QTY) >= 0) {
                                    validateErrors.add(String.format(
                                            ResManager.loadKDString("第%1$s行，物料编码[%2$s]，合计数量整数位不能超过13。", "PurForecastImportPlugin_9", "mmc-mrp-formplugin", new Object[0]),
                                            rowNum + 1, materialNumber));
                                    isValid = false;
                                    break;
                                }

                                if (!isValid) {
                                    break;
                                }

                                Object[] value = new Object[9];
                                value[0] = oldRemarks;
                                value[1] = oldDateQtyInfo;
                                value[2] = oldTotalQty;
                                value[3] = false;
                                value[4] = 0L;
                                value[5] = null;
                                value[6] = userId;
                                value[7] = now;
                                value[8] = row.get("id");
                                validRows.add(value);
                            }

                            if (isValid) {
                                values.addAll(validRows);
                                successNumberSet.add(numberType);
                            }
                        }
                    }
                    else if ("B".equals(dataType)) {
                        if (!validateNumberSet.add(numberType)) {
                            validateErrors.add(String.format(
                                    ResManager.loadKDString("第%d行【发布数量】物料编码[%s]数据重复。", "PurForecastImportPlugin_4", "mmc-mrp-formplugin", new Object[0]),
                                    rowNum + 1, materialNumber));
                            return;
                        }

                        boolean remove = false;
                        Map<String, Object> data = newDataMap.computeIfAbsent(materialNumber, key -> Maps.newHashMapWithExpectedSize(3));
                        String remarks = rows.get(remarksIndex);
                        data.put("remarks", remarks);
                        data.put("rowNum", rowNum);
                        Map<String, BigDecimal> dateQtyMap = Maps.newHashMapWithExpectedSize(colNames.size() - qtyStartIndex);
                        BigDecimal totalQty = BigDecimal.ZERO;
                        for (int j = qtyStartIndex; j < colNames.size(); j++) {
                            String colName = colNames.get(j);
                            BigDecimal qty;
                            try {
                                qty = convertNumberValue(rows.get(j));
                            } catch (Exception e) {
                                validateErrors.add(String.format(
                                        ResManager.loadKDString("第%1$s行，物料编码[%2$s]，时间列[%3$s]值类型不为数值。", "PurForecastImportPlugin_7", "mmc-mrp-formplugin", new Object[0]),
                                        rowNum + 1, materialNumber, colName));
                                remove = true;
                                continue;
                            }

                            BigDecimal summary = dateQtyMap.computeIfAbsent(colName, key -> BigDecimal.ZERO);
                            summary = summary.add(qty);
                            if (summary.compareTo(MAX_QTY) >= 0) {
                                validateErrors.add(String.format(
                                        ResManager.loadKDString("第%1$s行，物料编码[%2$s]，时间列[%3$s]数量整数位不能超过13。", "PurForecastImportPlugin_8", "mmc-mrp-formplugin", new Object[0]),
                                        rowNum + 1, materialNumber, colName));
                                remove = true;
                            } else {
                                dateQtyMap.put(colName, summary);
                                totalQty = totalQty.add(qty);
                            }
                        }
                        if (totalQty.compareTo(MAX_QTY) >= 0) {
                            validateErrors.add(String.format(
                                    ResManager.loadKDString("第%1$s行，物料编码[%2$s]，合计数量整数位不能超过13。", "PurForecastImportPlugin_9", "mmc-mrp-formplugin", new Object[0]),
                                    rowNum + 1, materialNumber));
                            remove = true;
                        }
                        data.put("totalqty", totalQty);
                        data.put("date_qty_tag", SerializationUtils.toJsonString(dateQtyMap));

                        if (remove) {
                            newDataMap.remove(materialNumber);
                        } else {
                            successNumberSet.add(numberType);
                        }
                    }

                    if ((rowNum & 1023) == 0) {
                        progress += 2;
                        if (progress >= 100) {
                            progress = 99;
                        }
                        PurForecastImportPlugin.this.setProgress(progress);
                        PurForecastImportPlugin.this.setTip(String.format(ResManager.loadKDString("正在解析%d条", "PurForecastImportPlugin_10",
                                "mmc-mrp-formplugin", new Object[0]), rowNum));
                    }
                }

                @Override
                protected void afterEndRow(int lastRow) {
                    allRow[0] = validateNumberSet.size();
                    successRow[0] = successNumberSet.size();
                    isAllError[0] = isError;
                }

                /**
                 * 读取数据
                 */
                private void initData() {
                    // 获取采购预测信息
                    String calculatelog = rows.get(caculatelogIndex);
                    Map<String, Object> purFctInfo = getPurFctInfo(orm, calculatelog);
                    if (purFctInfo == null) {
                        validateErrors.add(String.format(
                                ResManager.loadKDString("计划运算号[%s] 尚未生成采购预测单。", "PurForecastImportPlugin_11", "mmc-mrp-formplugin", new Object[0])
                                ,calculatelog));
                        isError = true;
                        return;
                    }
                    dateCols = (Set<String>) SerializationUtils.fromJsonString((String) purFctInfo.get("dateinfo_tag"), LinkedHashSet.class);
                    validateDateCol();
                    if (!validateErrors.isEmpty()) {
                        isError = true;
                        return;
                    }

                    purFctData[0] = calculatelog;
                    purFctData[1] = purFctInfo.get("id");
                    try (DataSet dataSet = getFilterData(orm, calculatelog)) {
                        RowMeta rowMeta = dataSet.getRowMeta();
                        materialListMap = new HashMap<>(16);
                        for (Row row : dataSet) {
                            Map<String, Object> map = Maps.newHashMapWithExpectedSize(7);
                            String materialNumber =  row.getString("materialNumber");
                            List<Map<String, Object>> list = materialListMap.computeIfAbsent(materialNumber, key -> Lists.newArrayListWithExpectedSize(2));
                            rowMeta.toMap(row, map);
                            list.add(map);
                        }
                    }
                }

                private void validateDateCol() {
                    String[] cols;
                    for (int i = 0; i < colNames.size(); i++) {
                        String colName = colNames.get(i);
                        // 含 "/" 的列视为日期列，未直接匹配时按 DateUtils 格式重新格式化后再匹配
                        if (StringUtils.contains(colName, "/")) {
                            if (qtyStartIndex == -1) {
                                qtyStartIndex = i;
                            }
                            if (!dateCols.remove(colName)) {
                                String dateCol = null;
                                cols = colName.split("-");
                                try {
                                    Date date;
                                    for (String col : cols) {
                                        date = DateUtils.parseDate(col);
                                        if (dateCol == null) {
                                            dateCol = DateUtils.formatDate(date);
                                        } else {
                                            dateCol = String.format("%s-%s",dateCol,DateUtils.formatDate(date));
                                        }
                                    }
                                    if (!dateCols.remove(dateCol)) {
                                        validateErrors.add(String.format(
                                                ResManager.loadKDString("存在多余[%s]列。", "PurForecastImportPlugin_12",
                                                        "mmc-mrp-formplugin", new Object[0]), colName));
                                    } else {
                                        colNames.set(i, dateCol);
                                    }
                                } catch (Exception e) {
                                    validateErrors.add(String.format(ResManager.loadKDString("存在多余[%s]列。", "PurForecastImportPlugin_12", "mmc-mrp-formplugin", new Object[0]), colName));
                                }
                            }
                        }
                    }
                    if (!dateCols.isEmpty()) {
                        for (String dateCol : dateCols) {
                            validateErrors.add(String.format(
                                    ResManager.loadKDString("[%s]列不存在。", "PurForecastImportPlugin_13",
                                            "mmc-mrp-formplugin", new Object[0]), dateCol));
                        }
                    }

                }


                private void initFirstRowInfo() {
                    // 校验 Excel 是否为空, 第一行是否为空行
                    if (rows.isEmpty()) {
                        validateErrors.add(ResManager.loadKDString("引入文件中暂无数据或者第一行为空行。",
                                "PurForecastImportPlugin_14", "mmc-mrp-formplugin", new Object[0]));
                        isError = true;
                        return;
                    }
                    colNames = new ArrayList<>(rows);
                    for (int i = 0; i < colNames.size(); i++) {
                        String colName = colNames.get(i);
                        if (ResManager.loadKDString("物料编码", "PurForecastImportPlugin_15", "mmc-mrp-formplugin", new Object[0])
                                .equals(colName)) {
                            materialIndex = i;
                        } else if (ResManager.loadKDString("数据类型", "PurForecastImportPlugin_16", "mmc-mrp-formplugin", new Object[0]).equals(colName)) {
                            dataTypeIndex = i;
                        } else if (ResManager.loadKDString("调整原因", "PurForecastImportPlugin_17", "mmc-mrp-formplugin", new Object[0]).equals(colName)) {
                            remarksIndex = i;
                        } else if (ResManager.loadKDString("计划运算号", "PurForecastImportPlugin_18", "mmc-mrp-formplugin", new Object[0])
                                .equals(colName)) {
                            caculatelogIndex = i;
                        }
                    }
                    if (materialIndex == -1) {
                        validateErrors.add(ResManager.loadKDString("[物料编码]列不存在。", "PurForecastImportPlugin_19", "mmc-mrp-formplugin", new Object[0]));
                    }
                    if (dataTypeIndex == -1) {
                        validateErrors.add(ResManager.loadKDString("[数据类型]列不存在。", "PurForecastImportPlugin_20",
                                "mmc-mrp-formplugin", new Object[0]));
                    }
                    if (caculatelogIndex == -1) {
                        validateErrors.add(ResManager.loadKDString("[计划运算号]列不存在。", "PurForecastImportPlugin_21",
                                "mmc-mrp-formplugin", new Object[0]));
                    }
                    if (remarksIndex == -1) {
                        validateErrors.add(ResManager.loadKDString("[调整原因]列不存在。", "PurForecastImportPlugin_22",
                                "mmc-mrp-formplugin", new Object[0]));
                    }
                    if (!validateErrors.isEmpty()) {
                        isError = true;
                    }
                }
            }).parse();

            if (isAllError[0]) {
                setAllError(isAllError[0]);
                return;
            }

            if (!values.isEmpty()) {
                sb.append("UPDATE ");
                sb.append("t_mrp_pur_fctentry");
                sb.append(" SET ");
                sb.append("fremarks = ?, ");
                sb.append("fdateqty_tag = ?, ");
                sb.append("ftotalqty = ?, ");
                sb.append("fpublished = ?, ");
                sb.append("fpublisher = ?, ");
                sb.append("fpublishtime = ?, ");
                sb.append("fmodifier = ?, ");
                sb.append("fmodifytime = ? ");
                sb.append("WHERE FEntryId = ?");
                String updateSql = sb.toString();
                sb.setLength(0);
                int totalCount = values.size();
                setProgress(1);
                setTip(ResManager.loadKDString("正在处理...", "PurForecastImportPlugin_23", "mmc-mrp-formplugin", new Object[0]));
                MainEntityType dt = EntityMetadataCache.getDataEntityType("mrp_pur_fctdata");
                EntryProp entryProp = (EntryProp) dt.getProperty("entryentity");
                DynamicObjectType entryDt = entryProp.getDynamicCollectionItemPropertyType();
                entryDt.getAlias();
                DBRoute dbRoute = DBRoute.of(dt.getDBRouteKey());

                if (totalCount > BATCH_SIZE) {
                    int times = totalCount / BATCH_SIZE + 1;
                    int finishCount = 0;
                    int endIndex;
                    int startIndex;
                    for (int seq = 0; seq < times; seq++) {
                        startIndex = seq * BATCH_SIZE;
                        endIndex = Math.min(startIndex + BATCH_SIZE, totalCount);
                        finishCount += endIndex - startIndex;
                        executeBatch(dbRoute, updateSql, values, startIndex, endIndex);
                        setProgress((finishCount * 100) / totalCount);
                        setTip(String.format(ResManager.loadKDString(
                                "正在处理%1$d/%2$d条", "PurForecastImportPlugin_24", "mmc-mrp-formplugin", new Object[0]),
                                finishCount, totalCount));
                    }
                } else {
                    DB.executeBatch(dbRoute, updateSql, values);
                }
            }

            if (!newDataMap.isEmpty()) {
                setTip(String.format(ResManager.loadKDString(
                                "检测出%d条新增记录, 正在处理...", "PurForecastImportPlugin_25", "mmc-mrp-formplugin", new Object[0]),
                                newDataMap.size()));
                saveNewLine(purFctData, newDataMap, validateErrors, successRow, now, userId);
            }

            setCompleted();
            setRowCache(allRow[0], successRow[0]);
        } catch (Exception e) {
            setExceptionStack(e);
        }
    }

    private void executeBatch(DBRoute dbRoute, String updateSql, List<Object[]> values, int startIndex, int endIndex) {
        DB.executeBatch(dbRoute, updateSql, values.subList(startIndex, endIndex));
    }

    private void saveNewLine(Object[] purFctData, Map<String, Map<String, Object>> newDataMap,
                             List<String> validateErrors, int[] successRow, Date now, long userId) {
        String caculatelog = (String) purFctData[0];
        Object id = purFctData[1];
        ORM orm = ORM.create();
        Map<String, Map<String, Object>> materialMap = Maps.newHashMapWithExpectedSize(newDataMap.size());
        Set<String> missingNumbers =  new HashSet<>(newDataMap.keySet());
        QFilter[] filters = new QFilter("number", "in", missingNumbers).toArray();
        Map<Long, String> midToNumber = Maps.newHashMapWithExpectedSize(newDataMap.size());
        try (DataSet dataSet = orm.queryDataSet(algoKey, "bd_material", "id material, number, baseunit unit", filters)) {
            for (Row row : dataSet) {
                String number = row.getString("number");
                Map<String, Object> dataMap = materialMap.computeIfAbsent(number, key -> Maps.newHashMapWithExpectedSize(5));
                dataMap.put("material", row.getLong("material"));
                dataMap.put("unit", row.getLong("unit"));
                midToNumber.put(row.getLong("material"), number);
                missingNumbers.remove(number);
            }
        }

        // 获取计划组织
        Long org = ForecastUtils.getPlanOrgByRunLog(caculatelog);
        QFilter useOrg = BaseDataServiceHelper.getBaseDataFilter("mpdm_materialplan", org);
        filters = new QFilter[]{new QFilter("masterid", "in", midToNumber.keySet()), useOrg};
        try (DataSet dataSet = orm.queryDataSet(algoKey, "mpdm_materialplan", "masterid material, operator, plantags", filters)) {
            for (Row row : dataSet) {
                String number = midToNumber.remove(row.getLong("material"));
                Map<String, Object> dataMap = materialMap.computeIfAbsent(number, key -> Maps.newHashMapWithExpectedSize(5));
                dataMap.put("operator", row.getLong("operator"));
                dataMap.put("plantags", row.getLong("plantags"));
            }
        }

        // 物料计划信息中未找到的物料，通过库存水平获取operator、plantags
        QFilter[] invLevelFilters ={new QFilter("type", "=", "A")};
        DynamicObjectCollection invLevelCollection = QueryServiceHelper.query("msplan_invlevel", "id,type", invLevelFilters);
        for(Map.Entry<Long, String> e : midToNumber.entrySet()) {
            Long mid = e.getKey();
            String number = e.getValue();
            for (DynamicObject dyn : invLevelCollection) {
                InvLevel invLevel = new InvLevel(dyn.get("id"), new Date());
                InvLevelEntry entry = invLevel.getEntry(org, mid);
                if (entry != null && entry.getEntry() != null) {
                    Map<String, Object> dataMap = materialMap.computeIfAbsent(number, key -> Maps.newHashMapWithExpectedSize(5));
                    dataMap.put("operator", entry.getEntry().getLong("operator_id"));
                    dataMap.put("plantags", entry.getEntry().getLong("plantag_id"));
                    break;
                }
            }
        }

        for (String missingNumber : missingNumbers) {
            Map<String, Object> newData = newDataMap.getOrDefault(missingNumber, new HashMap<>());
            Integer rowNum = (Integer)newData.getOrDefault("rowNum", 0);
            validateErrors.add(String.format(
                    ResManager.loadKDString("第%1$s行，物料编码[%2$s]不存在，忽略该行。", "PurForecastImportPlugin_26", "mmc-mrp-formplugin", new Object[0]),
                    rowNum + 1, missingNumber));
            successRow[0]--;
        }

        if (materialMap.isEmpty()) {
            return;
        }


        // 获取废品仓库及其组织，汇总物料在废品仓库的即时库存
        String warehouseId = "mrpplan.orgentryentity.entryinvstrategy.stocksetupentry.stocknumber warehouseId, mrpplan.orgentryentity.entryinvstrategy.stocksetupentry.stockorg org";
        QFilter filter = new QFilter("caculatelog", "=", caculatelog);
        QFilter isWasteStockFilter =new QFilter("mrpplan.orgentryentity.entryinvstrategy.stocksetupentry.wastewarehouse", "=", true);
        Set<Long> warehouseIds = new HashSet<>();
        Set<Long> orgIds = new HashSet<>();
        try (DataSet dataSet = orm.queryDataSet(algoKey, "mrp_calcdetail", warehouseId, new QFilter[]{filter, isWasteStockFilter})) {
            for (Row row : dataSet) {
                warehouseIds.add(row.getLong("warehouseId"));
                orgIds.add(row.getLong("org"));
            }
        }

        QFilter realbalanceFilter = new QFilter("material.number", "in", materialMap.keySet());
        QFilter wareHouseFilter = new QFilter("warehouse", "in", warehouseIds);
        QFilter stockorgNrealFilter = new QFilter("org", "in", orgIds);
        StringBuilder builder = new StringBuilder("material.number number, baseqty");
        try (DataSet dataSet = orm.queryDataSet(algoKey, "im_inv_realbalance", builder.toString(),
                new QFilter[]{realbalanceFilter, wareHouseFilter, stockorgNrealFilter})) {
            for (Row row : dataSet) {
                Map<String, Object> dataMap = materialMap.computeIfAbsent(row.getString("number"), key -> Maps.newHashMapWithExpectedSize(4));
                BigDecimal summary = (BigDecimal)dataMap.computeIfAbsent("wasteqty", key -> BigDecimal.ZERO);
                dataMap.put("wasteqty", summary.add(row.getBigDecimal("baseqty")));
            }
        }

        String insertSql = "insert into t_mrp_pur_fctentry (fmaterialid, funitid, foperator, fremarks, fpublished, fpublisher, fpublishtime, fsplited, fmodifier, fmodifytime, fwasteqty, ftotalqty, fdateqty_tag, fdatatype, fid, fentryid, fseq, fplantag) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        MainEntityType dt = EntityMetadataCache.getDataEntityType("mrp_pur_fctdata");
        EntryProp entryProp = (EntryProp) dt.getProperty("entryentity");
        DynamicObjectType entryDt = entryProp.getDynamicCollectionItemPropertyType();
        entryDt.getAlias();
        DBRoute dbRoute = DBRoute.of(dt.getDBRouteKey());
        String emptyJson = SerializationUtils.toJsonString(Collections.emptyMap());
        int totalSize = materialMap.size() << 1;
        List<Object[]> values = Lists.newArrayListWithExpectedSize(totalSize);
        long[] entryIds = orm.genLongIds(dt, totalSize);
        int count = 0;
        String querySql = "select count(1) from t_mrp_pur_fctentry where fid = ?";
        // 以单据已有分录数作为新增分录的起始序号
        int seq = DB.query(dbRoute, querySql, new Object[]{ id }, rs -> rs.next() ? rs.getInt(1) : 0);
        BigDecimal zero = BigDecimal.ZERO;
        Object[] value;
        for (Map.Entry<String, Map<String, Object>> entry: materialMap.entrySet()) {
            String materialNumber = entry.getKey();
            Map<String, Object> v = entry.getValue();
            BigDecimal wasteqty = (BigDecimal)v.getOrDefault("wasteqty", BigDecimal.ZERO);
            Map<String, Object> newData = newDataMap.get(materialNumber);
            BigDecimal totalQty = (BigDecimal)newData.getOrDefault("totalqty", BigDecimal.ZERO);
            String dateQtyJson = (String)newData.getOrDefault("date_qty_tag", emptyJson);

            for (DataType dataType: DataType.values()) {
                value = new Object[18];
                value[0] = v.getOrDefault("material", 0L);
                value[1] = v.getOrDefault("unit", 0L);
                value[2] = v.getOrDefault("operator", 0L);
                value[3] = newData.getOrDefault("remarks", "");
                value[4] = false;
                value[5] = 0L;
                value[6] = null;
                value[7] = "N";
                value[8] = userId;
                value[9] = now;
                value[10] = wasteqty;
                value[11] = dataType == DataType.SYSOUTPUT ? zero : totalQty;
                value[12] = dataType == DataType.SYSOUTPUT ? emptyJson : dateQtyJson;
                value[13] = dataType.getValue();
                value[14] = id;
                value[15] = entryIds[count++];
                seq++;
                value[16] = seq;
                value[17] = v.getOrDefault("plantags", 0L);
                values.add(value);
            }
        }
        DB.executeBatch(dbRoute, insertSql, values);
    }

    private Map<String, Object> getPurFctInfo(ORM orm, String caculatelog) {
        QFilter[] filters = new QFilter("caculatelog", "=", caculatelog).toArray();
        try (DataSet dataSet = orm.queryDataSet(algoKey, "mrp_pur_fctdata",
                "id, dateinfo_tag, is_latest_data", filters, null, 1)
        ) {
            if (dataSet.hasNext()) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(5);
                RowMeta rowMeta = dataSet.getRowMeta();
                rowMeta.toMap(dataSet.next(), map);
                return map;
            }
            return null;
        }
    }

    private DataSet getFilterData(ORM orm, String caculatelog) {
        QFilter[] filters = new QFilter("caculatelog", "=", caculatelog).toArray();
        String selectFields = "entryentity.id id, " + "entryentity.material.number" + " materialNumber,"
            + " entryentity.remarks remarks," + " entryentity.date_qty_tag date_qty_tag," + " entryentity.totalqty totalqty,"
            + " entryentity.datatype datatype," + " entryentity.issplited issplited," + " entryentity.ispublished ispublished";
        return orm.queryDataSet(algoKey, "mrp_pur_fctdata", selectFields, filters);
    }
}
