package jsondata.card;

/**
 * 我的名片（NormalResult.GetMyCallingResult 的解析目标；调用方未读取任何属性）
 */
public class MyCallingCard {
}
