/*
 * Checks how the debugger's variable tree prints nested nodes, and that Java serialization keeps
 * the fields the printout and the accessors expose.
 */
package com.veltera.debugger.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TreeTest {
	/**
	 * Expected text uses the platform line separator, or "\n" when the property is absent, so the
	 * comparisons match on any OS.
	 */
	private static final String eol = System.getProperty("line.separator", "\n");

	private static Tree tree() {
		TreeNode root = new TreeNode("ROOT", "r");
		TreeNode group = new TreeNode("GROUP", null);
		TreeNode item = new TreeNode("ITEM", "12", 4, 2);
		root.addNode(group);
		group.addNode(item);
		group.addNode(new TreeNode("FLAG", "Y"));
		return new Tree(root, true);
	}

	@Test
	public void printsEachLevelIndented() {
		// The root itself is not printed; each deeper level adds two spaces, and GROUP, whose
		// value is null, prints its name alone.
		assertEquals("- GROUP" + eol + "  - ITEM = 12" + eol + "  - FLAG = Y" + eol, tree().toString());
	}

	@Test
	public void survivesSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(tree());
		}
		Tree copy = (Tree) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(copy.isHex());
		TreeNode group = copy.getRoot().getChildren()[0];
		assertEquals("GROUP", group.getVarName());
		TreeNode item = group.getChildren()[0];
		assertEquals("ITEM", item.getVarName());
		assertEquals("12", item.getVarValue());
		assertEquals(4, item.getVarOffset());
		assertEquals(2, group.getChildCount());
		// The copy must also print exactly like a freshly built tree, not just match the checked
		// fields.
		assertEquals(tree().toString(), copy.toString());
	}
}
