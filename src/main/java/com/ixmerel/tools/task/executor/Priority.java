package com.ixmerel.tools.task.executor;

/**
 * 任务优先级。声明顺序即先后：排队时 BG_TOP 的任务先于 DEFAULT 的任务执行
 * （会话请求用 BG_TOP 插到普通请求前面）。
 */
public enum Priority {
    BG_TOP,
    DEFAULT
}
