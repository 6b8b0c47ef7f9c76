package com.cytania.reader.jpeg;

import java.util.Vector;

/**
 * Simple Block buffer Manage the creation and free of blocks for all components
 * can't free a single block.
 */
class BlockBuffer
{
  /**
   * Vector with free blocks
   */
  Vector freeList = new Vector();
  /**
   * Vector with used blocks
   */
  Vector usedList = new Vector();

  int blockSize;

  public BlockBuffer(int blockSize)
  {
    this.blockSize = blockSize;
  }

  /**
   * Get free block Removes one block from free list and returns it<br>
   * Create new if necessary
   */
  public Object[] getFreeBlock()
  {
    if (freeList.size() > 0)
    {
      // Taking from the end means no elements shift on removal. A reused block keeps its old
      // contents.
      Object[] b = (Object[]) freeList.elementAt(freeList.size() - 1);
      freeList.removeElementAt(freeList.size() - 1);
      usedList.addElement(b);
      return b;
    }
    return create();
  }

  protected Object[] create()
  {
    // A new block holds blockSize null references.
    Object[] b = new Object[blockSize];
    usedList.addElement(b);
    return b;
  }

  /**
   * Recycle all used blocks
   */
  public void freeBlocks()
  {
    // select the shorter queue
    int u = usedList.size();
    int f = freeList.size();
    // Every case ends with usedList empty. The smaller list is copied into the larger, and a swap
    // puts the result in freeList.
    if (u == 0)
    {
      return;
    }
    if (f == 0)
    {
      Vector tmp = usedList;
      usedList = freeList;
      freeList = tmp;
      return;
    }
    if (f > u)
    {
      for (int i = 0; i < usedList.size(); i++)
      {
        freeList.addElement(usedList.elementAt(i));
      }
      usedList.removeAllElements();
    } else
    {
      for (int i = 0; i < freeList.size(); i++)
      {
        usedList.addElement(freeList.elementAt(i));
      }
      freeList.removeAllElements();
      Vector tmp = usedList;
      usedList = freeList;
      freeList = tmp;
    }
  }
}
