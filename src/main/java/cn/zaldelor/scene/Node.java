/*
 * Declares the scene node contract: state queries, per-frame update and render, messages passed
 * toward the parent, attached updatables, and disposal of a node with its children.
 */
package cn.zaldelor.scene;

import java.util.Collection;

public abstract interface Node {
    boolean isDirty();

    boolean isEnabled();

    boolean isRemovable();

    // 获取所有子节点
    Collection getChildren();

    void update(float delta);

    // 父节点消息分发
    void sendMessage(int messageId, Object data1, Object data2);

    // 添加附属于节点生命周期的更新/绘图预备节点，父节点自动清除节点时会附带关联的updatable
    void addUpdatable(Node updater);

    void onRemoved();

    void render(float delta);

    void setRemovable(boolean removable);

    void dispose();

    // 清理子节点
    void clearChildren();
}
