/*
 * Checks that a JEList can be changed inside a loop over it and through its iterator. It also
 * checks that BaseNode.clearChildren disposes every child and empties the child list.
 */
package lib.collection;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

import cn.zaldelor.scene.BaseNode;

public class JEListTest {

	@Test
	public void loopsMayChangeTheListTheyWalk() {
		JEList<String> list = new JEList<String>();
		list.addAll(Arrays.asList("a", "b", "c"));
		StringBuilder seen = new StringBuilder();
		for (String s : list) {
			seen.append(s);
			list.remove(s);
			list.add(s + "'");
		}
		// The loop walks the list as it was when the loop began.
		assertEquals("abc", seen.toString());
		// Each removal and append made during the loop still applies, leaving the primed copies in
		// their original order.
		assertEquals(Arrays.asList("a'", "b'", "c'"), list);
		Iterator<String> it = list.iterator();
		it.next();
		// The iterator's remove drops the element last returned by next.
		it.remove();
		assertEquals(Arrays.asList("b'", "c'"), list);
	}

	@Test
	public void clearChildrenDisposesEveryChild() {
		final int[] disposed = new int[1];
		BaseNode parent = new BaseNode() {
		};
		for (int i = 0; i < 3; i++) {
			parent.addChild(new BaseNode() {
				@Override
				public void dispose() {
					disposed[0]++;
				}
			});
		}
		parent.clearChildren();
		// Each of the three children was disposed exactly once.
		assertEquals(3, disposed[0]);
		assertEquals(0, parent.getChildren().size());
	}
}
