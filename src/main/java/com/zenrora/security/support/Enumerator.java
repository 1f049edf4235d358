package com.zenrora.security.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Re-implementation of the <b>Enumeration</b> interface, backed by
 * an <code>Iterator</code> instead of an explicit collection type.  This
 * class is useful when you wish to utilize the Enumeration-based APIs
 * (such as the Servlet API, which exposes request parameters as an
 * Enumeration), against an underlying collection that exposes an
 * Iterator instead of an Enumeration.
 */
public class Enumerator<T> implements Enumeration {
  
  // ----------------------------------------------------------- Constructors


  /**
   * Construct an enumeration around the elements of the specified
   * <code>Collection</code>.
   *
   * @param data The collection to enumerate
   */
  public Enumerator(Collection<T> data) {
    // This shares the collection's live iterator. Changing the collection during enumeration may
    // make standard collections throw ConcurrentModificationException.
    this.data = data.iterator();
  }


  /**
   * Construct an enumeration around the elements of the specified
   * <code>Collection</code>, optionally cloning the collection first.
   *
   * @param data The <code>Collection</code> to enumerate
   * @param clone Should we clone the collection first?  You might
   * want to specify <code>true</code> if concurrent updates to the specified
   * collection may confuse your activities.
   */
  public Enumerator(Collection<T> data, boolean clone) {
    // With clone true, the elements are copied now, so later changes to the collection are not
    // seen.
    this(data.iterator(), clone);
  }


  /**
   * Construct an enumeration around the specified <code>Iterator</code>.
   *
   * @param data Iterator to be enumerated.
   */
  public Enumerator(Iterator<T> data) {
    this.data = data;
  }


  /**
   * Construct an enumeration around the specified <code>Iterator</code>,
   * optionally cloning the iterator first.
   *
   * @param data The iterator to be enumerated
   * @param clone Should we clone the iterator first?  You might
   * want to specify <code>true</code> if concurrent updates to the specified
   * iterator may confuse your activities.
   */
  public Enumerator(Iterator<T> data, boolean clone) {

      // Without clone, this enumeration and the caller share one iterator, and advancing either
      // advances both.
      if (!clone) {
          this.data = data;
      } else {
          List<T> l = new ArrayList<T>();
          // Cloning drains the source iterator. Afterwards the caller's iterator has no elements
          // left.
          while (data.hasNext()) {
              l.add(data.next());
          }
          this.data = l.iterator();
      }

  }


  // ----------------------------------------------------- Instance Variables


  /**
   * The <code>Iterator</code> whose elements are enumerated.
   */
  private Iterator<T> data;


  // --------------------------------------------------------- Public Methods



  /**
   * Are there more elements to enumerate?
   */
  @Override
  public boolean hasMoreElements() {
      // This method actually delegates to the Iterator method of
      // the same name.
      return (data.hasNext());
  }


  /**
   * Return the next element to be enumerated.
   */
  @Override
  public T nextElement() {

    // This method actually delegates to the Iterator method of
    // the same name.
    return (data.next());

  }


}
