/* Stand-in for XG push's local notification message: holds what its setters are given. */
package com.tencent.android.tpush;

public class XGLocalMessage {
    private int type;
    private String content, date, hour, min;

    public void setType(int type) { this.type = type; }
    public void setContent(String content) { this.content = content; }
    /** @param date yyyyMMdd */
    public void setDate(String date) { this.date = date; }
    public void setHour(String hour) { this.hour = hour; }
    public void setMin(String min) { this.min = min; }

    public int getType() { return type; }
    public String getContent() { return content; }
    public String getDate() { return date; }
    public String getHour() { return hour; }
    public String getMin() { return min; }
}
