/*
 * Lets the user pick sending or receiving and reports that choice to the host activity. onAttach
 * keeps the host as callback when it implements ResultHandler. Each button click becomes a
 * "TYPE_SENDERLOGICCALLBACK" or "TYPE_RECEIVERLOGICCALLBACK" dispatch through sendEvent.
 */
package app.share.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.data.ultrashare.R;

import app.callback.ResultHandler;
import app.wifidirect.base.BaseFragment;

public class SendReceiveFragment extends BaseFragment implements View.OnClickListener {


    public View view;
    public Button sendButton;
    public Button receiveButton;

    public ResultHandler callback;


    public SendReceiveFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_send_receive, container, false);
        sendButton = view.findViewById(R.id.bt_send);
        receiveButton = view.findViewById(R.id.bt_receive);
        // The fragment handles both buttons itself and tells them apart by view id in onClick.
        sendButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        return view;

    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall to default and send nothing.
        switch (view.getId()) {
            case R.id.bt_receive:
                sendEvent("TYPE_RECEIVERLOGICCALLBACK", null);
                break;
            case R.id.bt_send:
                sendEvent("TYPE_SENDERLOGICCALLBACK", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        // Clearing callback makes sendEvent drop events until onAttach runs again.
        super.onDetach();
        callback = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement ResultHandler leaves callback null, so clicks are
        // dropped.
        if (context instanceof ResultHandler) {
            callback = (ResultHandler) context;
        }
    }

    public void sendEvent(String type, Object data) {
        if (callback != null) {
            callback.dispatch(type, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
