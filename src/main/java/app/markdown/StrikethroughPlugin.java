package app.markdown;

import M9.g_2;
import M9.j_2;
import M9.l_2;
import M9.q_2;
import M9.s_2;

import ad.d_2;

import android.text.style.StrikethroughSpan;

import java.util.Collections;

public class StrikethroughPlugin extends M9.a_2 {
  public static StrikethroughPlugin create() {
      return new StrikethroughPlugin();
  }
  
  @Override
  public void c(final j_2.a_2 builder) {
      builder.a(Uc.a_2.class, new s_2() {
          @Override
          public Object a(g_2 settings, q_2 config) {
              // A new span object per use, because one span instance cannot mark several ranges of
              // the same Spannable.
              return new StrikethroughSpan();
          }
      });
  }
  
  @Override
  public void f(d_2.b_2 builder) {
      builder.h(Collections.singleton(Uc.b_2.b()));
  }
  
  @Override
  public void h(l_2.b_2 builder) {
      builder.a(Uc.a_2.class, new l_2.c_2<Uc.a_2>() {
          @Override
          public void a(l_2 visitor, Uc.a_2 strikethrough) {
              // Read before the next call so that the call after it receives the length as it was
              // at this point, not the later length.
              int length = visitor.length();
              visitor.o(strikethrough);
              visitor.k(strikethrough, length);
          }
      });
  }
}
