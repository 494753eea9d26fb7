package cn.valririo.common;

/**
 * 标记接口：实现类的字段按字段名绑定到同名的 R.id 视图（见 ViewInjectorByReflect）。
 */
public interface UnMixable {
}
