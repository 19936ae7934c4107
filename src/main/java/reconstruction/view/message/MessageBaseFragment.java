/*
 * Fragment whose view is inflated from message_fragment_layout; the cast requires that layout's
 * root to be a MessageListView.
 */
package reconstruction.view.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garratia.sun.R;

public class MessageBaseFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return (MessageListView) inflater.inflate(R.layout.message_fragment_layout, container, false);
    }

}
