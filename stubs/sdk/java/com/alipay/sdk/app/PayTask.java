// Stand-in for the Alipay SDK (com.alipay.sdk): no payment is made. pay answers "6001" (the user
// cancelled) in the SDK's result format, resultStatus={..};memo={..};result={..}, unless a test
// called setPaidForTest(true): then it answers "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return paidForTest ? "resultStatus={9000};memo={};result={}"
                : "resultStatus={6001};memo={user cancelled};result={}";
    }
}
