/*
 * Holds statistics in public fields. Platform figures come for one city and for all, each with
 * call, visit, order and user counts. Personal figures give call, order and visit totals for all
 * time, today and yesterday, with visits adding a count beside each total and a per-item
 * breakdown. The nested types are non-static inner classes, so each instance is tied to an
 * enclosing one.
 */
package cn.valririo.bean;

import java.util.List;

public class StatisticsBean {

    public Personal personal;
    public PlatForm platForm;

    public class PlatForm {
        public City city;
        public City all;
        public class City {
            public int callNum;
            public int visitNum;
            public int orderNum;
            public int userNum;
            public String name;
        }

    }

    public class Personal {
        public Stat callStat;
        public Stat orderStat;
        public VisitStat visitStat;

        public class Stat {
            public int allTotal;
            public int todayTotal;
            public int yesterdayTotal;
        }

        public class VisitStat {
            public int allTotal;
            public int allNum;

            public int todayTotal;
            public int todayNum;

            public int yesterdayTotal;
            public int yesterdayNum;

            public List<Item> items;

            public class Item {
                public int total;
                public int num;
                public String name;
            }
        }


    }


}
