package app.entity

/**
 * 目标及其关联列表。
 */
class TargetBinding(
    val target: BindingTarget,
    val targets: List<Any?>?
)
