/*
 * Forms a tree of scene nodes, each with two lists. children holds structure and removal messages,
 * and updatables are the only nodes that update and render reach. Messages bubble up through
 * parent links; adding a child sends message 0 with 1 and removing one sends 0 with 0, with the
 * node as first data. Removal disposes a node, and the default dispose clears its children, so a
 * whole subtree is torn down.
 */
package cn.zaldelor.scene;

import lib.collection.JEList;

import com.badlogic.gdx.InputAdapter;

import java.util.Collection;
import java.util.Iterator;

public abstract class BaseNode extends InputAdapter implements Node {
    /**
     * Both lists are created on first add, so null means empty.
     */
    private Collection children;
    private Collection updatables;
    private BaseNode parent;
    private boolean removable;
    private boolean enabled = true;
    private boolean dirty = false;

    @Override
    public final boolean isDirty() {
        return dirty;
    }

    public final void clearDirty() {
        dirty = false;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final boolean isRemovable() {
        return removable;
    }

    @Override
    public final Collection getChildren() {
        return children;
    }

    // 更新附属的Updatable对象
    @Override
    public void update(final float delta) {
        if (updatables != null) {
            Iterator ite = updatables.iterator();
            while (ite.hasNext()) {
                ((Node) ite.next()).update(delta);
            }
        }
    }

    // 父节点消息分发
    @Override
    public void sendMessage(int what, Object data1, Object data2) {
        if (parent != null) {
            // The root, having no parent, drops the message unless a subclass overrides this.
            parent.sendMessage(what, data1, data2);
        }
    }

    // 添加附属于节点生命周期的更新/绘图预备节点，父节点自动清除节点时会附带关联的updatable
    @Override
    public final void addUpdatable(Node node) {
        // Only BaseNode instances can be attached here or in addChild, since the parent link is
        // set through a cast.
        if (updatables == null) {
            updatables = new JEList().asCollection();
        }
        ((BaseNode) node).parent = this;
        updatables.add(node);
    }

    @Override
    public void onRemoved() {

    }

    @Override
    public boolean keyDown(int keyCode) {
        // Returning false leaves the event unhandled, so other libGDX input processors may still
        // receive it.
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    // 绘制附属的Updatable对象
    @Override
    public void render(final float delta) {
        if (updatables != null) {
            Iterator ite = updatables.iterator();
            while (ite.hasNext()) {
                ((Node) ite.next()).render(delta);
            }
        }
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    public final void addChild(final Node node) {
        if (children == null) {
            children = new JEList().asCollection();
        }
        children.add(node);
        ((BaseNode) node).parent = this;
        // 通知事件，1表示加入
        sendMessage(0, node, new Integer(1));
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    public final boolean hasChild(final Node node) {
        return (children == null ? false : children.contains(node));
    }

    @Override
    public final void setRemovable(final boolean removable) {
        this.removable = removable;
    }

    // 移除并清理子节点
    @Override
    public void dispose() {
        clearChildren();
    }

    // 从父节点移除自己
    public final void removeFromParent() {
        BaseNode parentNode = parent;

        if (parentNode != null) {
            // 尝试从子节点中移除
            boolean removed = false;
            // The node is looked for first among the parent's children; only that path resets
            // removable and sends the removal message.
            if (parentNode.children != null && parentNode.children.remove(this)) {
                removed = true;
            }

            // 若从子节点中移除成功 ,进行资源清理
            if (removed) {
                dispose();

                if (isRemovable()) {
                    setRemovable(false);
                }

                // 通知事件
                parent
                        .sendMessage(0, this, new Integer(0));
            }
            // 否则尝试从附属对象中移除
            else if (parentNode.updatables != null && parentNode.updatables.remove(this)) {
                // An updatable is removed and disposed without any message.
                dispose();
            }
        }
    }

    @Override
    final public void clearChildren() {
        if (children != null) {
            // The child is removed from the same collection it is being iterated over, so this
            // loop relies on JEList's iterator tolerating that; a plain java.util list would
            // throw here.
            for (final Iterator ite = children.iterator(); ite.hasNext(); ) {
                final Node child = (Node) ite.next();

                // 将子节点视为寿终正寝
                children.remove(child);
                // Grandchildren are cleared before the child is disposed, and removable is reset.
                child.clearChildren();
                child.dispose();

                if (child.isRemovable()) {
                    child.setRemovable(false);
                }

                // The message is sent through the child, which forwards it to its parent, and
                // carries the removed child as the data, as removeFromParent does.
                child.sendMessage(0, child,
                        new Integer(0));
            }

            // Clearing afterwards empties the list whatever the loop's removals left.
            children.clear();
        }
        if (updatables != null) {
            // Updatables are disposed and dropped without sending messages.
            Iterator ite = updatables.iterator();
            while (ite.hasNext()) {
                ((Node) ite.next()).dispose();
            }
            updatables.clear();
        }
    }
}
