package com.obbera.oneschool.base.view;

/**
 * <p>
 * Description: 实现此接口的对象需要根据情况释放内存<br>
 */
public interface ClearMemoryObject {
    /**
     * 根据情况释放内存
     *
     * @param force 如果true则强制清空
     */
    public void clearMemory(boolean force);
}
