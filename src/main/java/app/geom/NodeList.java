/*
 * Maintains a doubly linked list through the prev and next fields of ListNode, keeping head and
 * tail in step so nodes can be appended, inserted or unlinked at either end. The removal methods
 * unlink nodes without clearing the removed nodes' own links.
 */
package app.geom;

class NodeList {

  private /*@ Nullable @*/ ListNode head;
  private /*@ Nullable @*/ ListNode tail;

  public void clear() {
    tail = null;
    head = null;
  }

  public void addLast(ListNode l) {
    if (head == null) {
      head = l;
    } else {
      tail.next = l;
    }
    l.prev = tail;
    l.next = null;
    tail = l;
  }

  /**
   * n1 through n2 must form a forward chain with n1 first; the whole run is spliced out at once
   * and its inner links stay intact.
   */
  public void removeBetween(ListNode n1, ListNode n2) {
    if (n1.prev == null) {
      head = n2.next;
    } else {
      n1.prev.next = n2.next;
    }
    if (n2.next == null) {
      tail = n1.prev;
    } else {
      n2.next.prev = n1.prev;
    }
  }

  public /*@ Nullable @*/ ListNode getHead() {
    return head;
  }

  public void addChainLast(ListNode l) {
    if (head == null) {
      head = l;
    } else {
      tail.next = l;
    }
    l.prev = tail;
    // Walks the appended chain so that tail ends on its last node, not on l; a single node with
    // null next becomes the tail directly.
    while (l.next != null) {
      l = l.next;
    }
    tail = l;
  }


  /**
   * n2 must already be in this list; l takes its place and n2 follows it.
   */
  public void insertBefore(ListNode l, /*@ NonNull @*/ListNode n2) {
    l.prev = n2.prev;
    if (n2.prev == null) {
      head = l;
    } else {
      n2.prev.next = l;
    }
    l.next = n2;
    n2.prev = l;
  }

  public void remove(/*@ NonNull @*/ ListNode l) {
    if (l.prev == null) {
      head = l.next;
    } else {
      l.prev.next = l.next;
    }
    if (l.next == null) {
      tail = l.prev;
    } else {
      l.next.prev = l.prev;
    }
  }

  public boolean isEmpty() {
    return head == null;
  }

}
