package jsondata.supervisor;

/**
 * 监理百科详情（NormalResult.GetSupervisorDetailResult 的解析目标；调用方未读取任何属性）
 */
public class SupervisorDetailBean {
}
