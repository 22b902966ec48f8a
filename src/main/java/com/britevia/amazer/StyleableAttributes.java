/*
 * Defines twenty public int arrays of attribute ids, holding one to sixteen entries each, with no
 * behavior of their own.
 */
package com.britevia.amazer;

/**
 * Attribute id arrays of the app's styleables.
 */
public final class StyleableAttributes {
  /**
   * Each array lists its ids in ascending order; an id's position in its array is part of the
   * data, so inserting or reordering entries changes the index of every later id.
   */
  public static final int[] styleableAttrsA = new int[] { 2130903115, 2130903136, 2130903137, 2130903138, 2130903824, 2130903977, 2130904123 };
  public static final int[] styleableAttrsB = new int[] { 2130903371, 2130903623, 2130903624, 2130903775, 2130903777, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903787, 2130903790, 2130903917 };
  public static final int[] styleableAttrsC = new int[] { 2130903333, 2130903334, 2130903335, 2130903336, 2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346 };
  public static final int[] styleableAttrsD = new int[] { 2130903295, 2130903296, 2130903297, 2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310 };
  public static final int[] styleableAttrsE = new int[] { 2130903105, 2130903317, 2130903318, 2130903469, 2130903471, 2130903475, 2130903476, 2130903477, 2130903480, 2130903481, 2130903482, 2130903515, 2130903518, 2130903692, 2130903732, 2130904051 };
  /**
   * F, G, R, S and T each hold a single id.
   */
  public static final int[] styleableAttrsF = new int[] { 2130904124 };
  public static final int[] styleableAttrsG = new int[] { 2130903514 };
  public static final int[] styleableAttrsH = new int[] { 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656 };
  public static final int[] styleableAttrsI = new int[] { 2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903801, 2130903802, 2130903803, 2130903804 };
  public static final int[] styleableAttrsJ = new int[] { 2130903643, 2130903713, 2130903857, 2130903914 };
  public static final int[] styleableAttrsK = new int[] { 2130903892, 2130903893, 2130903894, 2130903895, 2130903896 };
  /**
   * L, M and N start with ids from a much lower numeric range, and P and S contain only such ids;
   * the order within each array stays ascending.
   */
  public static final int[] styleableAttrsL = new int[] { 16842804, 16842927, 2130904070, 2130904071, 2130904072, 2130904075, 2130904076, 2130904077, 2130904078, 2130904080, 2130904081 };
  public static final int[] styleableAttrsM = new int[] { 16842998, 16843173, 16843551, 2130904074, 2130904079 };
  public static final int[] styleableAttrsN = new int[] { 16843049, 2130904083, 2130904089 };
  public static final int[] styleableAttrsO = new int[] { 2130904085, 2130904086 };
  public static final int[] styleableAttrsP = new int[] { 16843028, 16843029 };
  public static final int[] styleableAttrsQ = new int[] { 2130904082, 2130904087 };
  public static final int[] styleableAttrsR = new int[] { 2130904088 };
  public static final int[] styleableAttrsS = new int[] { 16842948 };
  public static final int[] styleableAttrsT = new int[] { 2130904084 };
}
