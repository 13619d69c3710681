/*
 * Builds a tree of named values and renders it as indented text. addNode links a child to its
 * parent. toString walks the children recursively and indents each line by the node's depth, which
 * getDepth computes by following parent links upward.
 */
package com.veltera.debugger.tree;

import com.veltera.interfaces.debugger.ITreeNodeExtension;

import java.util.ArrayList;

public class TreeNode implements ITreeNodeExtension {

	private static final long serialVersionUID = 20L;
	
	private static final String eol =
		System.getProperty("line.separator", "\n");

	private String varName;
	private String varValue;
	private int varOffset;
	private int varLength;

	private ArrayList children;

	/**
	 * Serialized with the node, so a deserialized tree keeps its depths and prints as before.
	 */
	private TreeNode parent;

	public TreeNode(String name, String value) {
		this(name, value, 0, 0);
	}

	public TreeNode(String name, String value, int offset, int length) {
		this.varName = name;
		this.varValue = value;
		this.varOffset = offset;
		this.varLength = length;
		children = new ArrayList();
	}

	public int getChildCount() {
		return children.size();
	}

	public String getVarName() {
		return varName;
	}

	public String getVarValue() {
		return varValue;
	}
	
	public int getVarLength() {
		return varLength;
	}

	public int getVarOffset() {
		return varOffset;
	}

	/**
	 * Returns a fresh array, so changing it leaves the child list untouched.
	 */
	public TreeNode[] getChildren() {
		TreeNode[] result = new TreeNode[children.size()];
		children.toArray(result);
		return result;
	}

	public void addNode(TreeNode n) {
		children.add(n);
		// Setting parent here is what gives the child its depth in toString; a node added under
		// two parents keeps only the last one.
		n.parent = this;
	}

	/**
	 * Counts ancestors: the root is 0 and a child of the root is 1.
	 */
	private int getDepth() {
		if (parent == null)
			return 0;
		int depth = 0;
		TreeNode par = parent;
		while (par != null) {
			par = par.parent;
			depth++;
		}
		return depth;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		int depth = getDepth();
		int i;
		// The root prints no line of its own; a node at depth d gets 2*(d-1) spaces, so a
		// grandchild of the root prints two spaces then "- name = value".
		if (depth > 0) {
			for (i = 1; i < depth; i++) {
				result.append("  ");
			}
			result.append("- " + varName);
			if (varValue != null)
				result.append(" = " + varValue);
			result.append(eol);
		}
		int childCount = getChildCount();
		for (i = 0; i < childCount; i++) {
			result.append(children.get(i));
		}
		return result.toString();
	}
}
