/*
 * Abstract base for these tasks that passes the listener and task type straight to
 * BaseTaskInterface without adding behavior.
 */
package com.dortefen.crm.qudao.logic.mx.task;

import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

public abstract class BaseMxTask extends BaseTaskInterface{

    public BaseMxTask(BaseResultListener listener, BaseTaskType taskType) {
        super(listener, taskType);
    }


}
