/*
 * Abstract base for a binding with no views or variables beyond what ViewDataBinding holds; it
 * only forwards its constructor arguments.
 */
package app.welrara.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseEmptyBinding extends ViewDataBinding {
  protected BaseEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
