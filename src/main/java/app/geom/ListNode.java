/*
 * Doubly linked list node holding an int value, neighbour links, info and bounds.
 */
package app.geom;

class ListNode {
  int value;
  ListNode prev;
  ListNode next;
  NodeInfo info;
  NodeBounds bounds = new NodeBounds();

  public ListNode() {
  }

}
