/*
 * Keeps one static pool of reusable entities. register adds an entity as free, acquire hands out
 * the first free entity whose users count is zero and marks it taken, and release frees it again.
 * updateAll and drawAll reach only taken entities, while disposeAll disposes every entity and
 * empties the pool.
 */
package cn.zaldelor.game.actor;

import lib.collection.JEList;

import com.badlogic.gdx.math.Vector2;

import java.util.Iterator;

public abstract class PooledEntity {
    protected int users;
    private boolean available = true;
    private static final JEList<PooledEntity> pool = new JEList<>();

    public static PooledEntity acquire() {
        PooledEntity pe;
        Iterator<PooledEntity> ite = pool.iterator();
        while (ite.hasNext()) {
            pe = ite.next();
            // acquire and the synchronized release both lock on the entity itself.
            synchronized (pe) {
                if (pe.available && pe.users == 0) {
                    pe.available = false;
                    return pe;
                }
            }
        }

        // acquire returns null when no entity is both free and unused, so callers must handle it.
        return null;
    }

    public static void register(final PooledEntity entity) {
        entity.available = true;
        pool.add(entity);
    }

    public static void updateAll(final float delta) {
        Iterator<PooledEntity> ite = pool.iterator();

        while (ite.hasNext()) {
            final PooledEntity e = ite.next();
            if (!e.available) {
                e.update(delta);
            }
        }
    }

    public static void drawAll(final com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        Iterator<PooledEntity> ite = pool.iterator();

        while (ite.hasNext()) {
            final PooledEntity e = ite.next();
            if (!e.available) {
                e.draw(batch);
            }
        }
    }

    public static void disposeAll() {
        Iterator<PooledEntity> ite = pool.iterator();

        while (ite.hasNext()) {
            ite.next().dispose();
        }

        pool.clear();
    }

    /**
     * onHit does nothing unless a subclass overrides it.
     */
    public void onHit(final int frame, final Vector2 position,
                      final float scale, final float angle) {

    }

    protected abstract void update(final float delta);

    protected abstract void draw(final com.badlogic.gdx.graphics.g2d.SpriteBatch batch);

    protected abstract void dispose();


    public final synchronized void release() {
        available = true;
    }
}
