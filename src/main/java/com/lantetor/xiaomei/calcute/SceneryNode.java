package com.lantetor.xiaomei.calcute;

/**
 * A scenic area as a stop of a planned trip (GET_TRIP and QUERY_SCENIC reply items). The route
 * planner fills the legs to the next stop; the plan screen sets topDay and routeScenic.
 */
public class SceneryNode {
    private int id;
    private String name;
    private String introduction;
    /**
     * "longitude,latitude".
     */
    private String position;
    private String city;
    private String address;
    private String imgUrl;
    /**
     * "0" when the place cannot be visited at night.
     */
    private String nightvisit;
    /**
     * Hours to spend there.
     */
    private float visittime;
    /**
     * Driving distance to the next stop, as the route tool gives it.
     */
    private float distancetonextnode;
    /**
     * Driving time to the next stop, as the route tool gives it.
     */
    private double durationtonextnode;
    /**
     * The day number on the first stop of a day, else 0.
     */
    private int topDay;
    /**
     * The first and last stop names of the day, on its first stop.
     */
    private String routeScenic;
    /**
     * The id of the same place in the audio guide's scenic areas, 0 when it has none.
     */
    private int outScenicId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPosition() {
        return position;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNightvisit() {
        return nightvisit;
    }

    public float getVisittime() {
        return visittime;
    }

    public float getDistancetonextnode() {
        return distancetonextnode;
    }

    public void setDistancetonextnode(float distancetonextnode) {
        this.distancetonextnode = distancetonextnode;
    }

    public double getDurationtonextnode() {
        return durationtonextnode;
    }

    public void setDurationtonextnode(double durationtonextnode) {
        this.durationtonextnode = durationtonextnode;
    }

    public int getTopDay() {
        return topDay;
    }

    public void setTopDay(int topDay) {
        this.topDay = topDay;
    }

    public String getRouteScenic() {
        return routeScenic;
    }

    public void setRouteScenic(String routeScenic) {
        this.routeScenic = routeScenic;
    }

    public int getOutScenicId() {
        return outScenicId;
    }
}
