/*
 * Stores the given owner; its a() calls g.access$3100 with g.a(), the inherited c_3, 32 and M as
 * text.
 */
package com.igexin.push.core.b;

import com.igexin.push.b.d;

class u_2 extends d
{
  final g a;

  u_2(g owner)
  {
    this.a = owner;
  }

  @Override
  public void a()
  {
    g.access$3100(g.a(), this.c_3, 32, String.valueOf(com.igexin.push.core.g.M));
  }
}
