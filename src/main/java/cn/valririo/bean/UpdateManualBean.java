/*
 * Line item with name, units, amount and total price, all kept as strings.
 */
package cn.valririo.bean;

public class UpdateManualBean {


    public String name;

    public String units;
    public String amount;
    public String totalPrice;
    /**
     * True表示需要计算价格
     */
    public boolean joinCalculate;
}
