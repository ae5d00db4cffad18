/*
 * Chooses the notification type by line type: "b" gives CRMMessage, and anything else, including
 * null, gives SplashMessage.
 */
package com.dortefen.crm.qudao.logic.mx.receiver.factory;

import android.content.Context;

/**
 * 通过消息factory来通知消息，<br>
 * 因为不同分支的消息处理逻辑不一致
 */
public class MessageFactory {
    private Context context;

    public MessageFactory(Context context) {
        this.context = context;
    }

    public MessageAbstract createMessage(String lineType) {
        return "b".equals(lineType) ? new CRMMessage(context) : new SplashMessage(context);
    }
}
