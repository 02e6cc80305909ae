/*
 * Bubble holds one grid cell's item, whose kind sets a weight and decay in the constructor. Each
 * updateTimer call marks it settled on first use, then randomly shifts bits from maskA into maskB
 * and maskC, and reports when age passes 500. write emits the state as ints.
 */
package unnamed;

import java.io.DataOutputStream;

final public class Bubble { 

  public int kind;
  public int cellX, cellY;
  public int settled, maskA, maskB, maskC, age;
  public char weight;
  public int decay;
  public static int[][] levelQuotas = { 
    {20,10,5,3},
    {34,10,5,4},
    {32,11,5,5},
    {30,11,5,6},
    {28,11,6,7},
    {26,12,6,8},
    {24,12,6,9},
    {22,12,6,10},
    {20,13,7,11},
    {18,13,7,12},
    {17,13,7,12},
    {16,14,7,14},
    {15,14,8,16},
    {14,14,8,18},
    {13,15,8,20},
    {12,15,8,22},
    {11,15,9,24},
    {10,16,9,26},
    {9,16,9,28},
    {8,16,9,30},
    {7,17,10,32},
    {7,17,10,33},
    {6,17,10,34},
      {6,18,10,35},
      {5,18,11,36},
      {5,18,11,37},
      {4,19,11,38},
      {4,19,11,39},
      {3,20,12,40},
      {3,20,12,41} }; 
  
 
  public Bubble(int i, int j, int t) {
    kind = t;
    settled = 0;
    maskA = 0;
    maskB = 0;
    maskC = 0;
    cellX = i;
    cellY = j;
    setKind();
  }

  private void setKind() {
    switch(kind) {
    case 0: 
        weight = 1;
        break;
    case 1: 
        weight = 2;
        break;
    case 2: 
        weight = 5;
        break;     
    case 3: weight = 7;
    	break;
    default: weight = 5;
    }
    // For example, kind 3 gives weight 7 and decay 250 - 168 = 82, while kind 0 gives 226.
    decay = 250 - 24 * weight;
  }

  final public boolean updateTimer(long startTime) {
      if (settled == 0) {
        settled = 1;
        maskA |= 1 << DrawUtil.random(weight);
      } 
      else if (DrawUtil.random(decay) == 0) {
        // Bits age from maskA into maskB and from maskB into maskC
        maskC |= maskB;
        maskB |= maskA;        
        maskA |= 1 << DrawUtil.random(weight);
        // maskB now holds the old maskA, so only the newly set bit survives. For example, with
        // maskA 01 and maskB 00, maskB becomes 01 and maskA becomes 11 and then 10.
        maskA &= maskA ^ maskB;
        maskB &= maskB ^ maskC;
      }
      // Returns true from the 501st call onward.
      if ((++age) > 500)
        return true;
      else
        return false;
  }

  final public void write(DataOutputStream stream) {
    if (stream == null) return;
    try {
      // Readers must use this field order. Weight and decay are not written.
      stream.writeInt(kind); stream.writeInt(cellX); stream.writeInt(cellY); stream.writeInt(settled); stream.writeInt(maskA);
      stream.writeInt(maskB); stream.writeInt(maskC); stream.writeInt(age);
    } catch (Exception exception) {}
  }

final public boolean isSettled() {
    if ( settled==1 )
       return true;
    else
       return false;
  }
  
}
