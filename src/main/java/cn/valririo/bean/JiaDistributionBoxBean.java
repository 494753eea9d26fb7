/*
 * Plain holder in three parts: the routes that can be added, the routes already set, and the spec
 * lists. All are public fields with no logic. Each spec of a current route is a single string,
 * while eletric_config holds each spec as a list.
 */
package cn.valririo.bean;

import java.util.List;

/**
 * 配电箱设置：可选线路、当前线路和可选规格。字段名与 SDK 的 JSON 一致。
 */
public class JiaDistributionBoxBean {
    public List<EletricAvaliableRoutes> eletric_avaliable_routes;
    public List<EletricCurrentRoutes> eletric_current_routes;
    public EletricConfig eletric_config;

    // 可选的配电线路
    public static class EletricAvaliableRoutes {
        public String name;
        public List<String> tags;
    }

    // 已设置的回路，保存时整体转成 JSON 交给 SDK
    public static class EletricCurrentRoutes {
        public String name;         // 线路位置
        public String voltage_spec; // 断路器
        public String pipe_spec;    // 线管
        public String wire_spec;    // 电线
        public List<String> tags;
    }

    // 各项可选规格
    public static class EletricConfig {
        public List<String> voltage_spec;
        public List<String> pipe_spec;
        public List<String> wire_spec;
    }
}
