package jsondata.supervisor;

/**
 * 监理百科列表（NormalResult.GetSupervisorResult 的解析目标；调用方未读取任何属性）
 */
public class SupervisorGroup {
}
