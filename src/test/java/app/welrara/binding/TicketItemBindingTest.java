/*
 * Inflates the row_home2 layout through DataBindingUtil and checks that it yields a
 * TicketItemBinding, that the binding's root field and getRoot are the same view, and that the
 * binding is registered on that view.
 */
package app.welrara.binding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketItemBindingTest {

    @Test
    public void theTaggedLayoutInflatesIntoItsBinding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DataBindingUtil.inflate chooses the generated binding class from the layout, so the
        // instanceof check shows which class row_home2 maps to.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.row_home2, null, false);

        assertTrue(binding instanceof TicketItemBinding);
        assertSame(binding.getRoot(), ((TicketItemBinding) binding).root);
        // getBinding on the root view returns this same binding, so the view is tagged with it.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        // Nothing stays pending once executePendingBindings has run.
        binding.executePendingBindings();
        assertFalse(binding.hasPendingBindings());
    }
}
