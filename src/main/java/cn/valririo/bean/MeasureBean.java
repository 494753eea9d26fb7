/*
 * Mutable record with getters and setters; distance is text and MeasuereListAdapter shows it as
 * stored.
 */
package cn.valririo.bean;

/**
 * 测距仪的一条测量记录。
 */
public class MeasureBean {
    private long id;
    private String name;
    private String distance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
