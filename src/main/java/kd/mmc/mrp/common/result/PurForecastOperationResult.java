/*
 * Pairs an operation's result with the objects still to be saved; both are set once in the
 * constructor and returned as given, with no copying or null checks.
 */
package kd.mmc.mrp.common.result;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 预测操作结果及待保存的数据
 */
public class PurForecastOperationResult {
    private final OperationResult operationResult;
    private final List<DynamicObject> data;

    public PurForecastOperationResult(OperationResult operationResult, List<DynamicObject> data) {
        this.operationResult = operationResult;
        this.data = data;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public List<DynamicObject> getData() {
        return data;
    }
}
