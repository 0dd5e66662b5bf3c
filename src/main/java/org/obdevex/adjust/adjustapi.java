/*
 * Forwards game analytics to the Adjust SDK, either as a plain event token or as a revenue event
 * with an amount and currency.
 */
package org.obdevex.adjust;

import com.adjust.sdk.Adjust;

import java.util.HashMap;
import java.util.Map;

public class adjustapi {
    public static void trackEvent(String eventTokenStr) {
        Adjust.trackEvent(eventTokenStr);
    }

    public static void trackRevenueEvent(String eventTokenStr, double amount, String currency) {
        // The currency travels as a "currency" entry in the parameter map passed with the revenue
        // call.
        Map<String,String> revenueEventParams = new HashMap<String, String>();
        revenueEventParams.put("currency",currency);
        Adjust.trackRevenue(amount,eventTokenStr,revenueEventParams);
    }
}
