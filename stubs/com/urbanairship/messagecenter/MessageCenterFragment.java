/*
 * Stand-in for Urban Airship's message-center screen (served by no registry): lists the inbox, newest
 * first; tapping a message shows its text and marks it read.
 */
package com.urbanairship.messagecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends Fragment implements InboxListener {
	private ArrayAdapter<String> adapter;
	private List<Message> shown = new ArrayList<>();

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(requireContext());
		adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			Message m = shown.get(position);
			m.markRead();
			// Airship's own message-center screen loads a message's body as a page in a web view;
			// this stub shows the body as plain text in a dialog.
			new AlertDialog.Builder(requireContext()).setTitle(m.getTitle()).setMessage(m.getBody()).show();
		});
		MessageCenter.shared().getInbox().addListener(this);
		onInboxUpdated();
		return list;
	}

	@Override
	public void onDestroyView() {
		MessageCenter.shared().getInbox().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onInboxUpdated() {
		if (adapter == null) return;
		shown = MessageCenter.shared().getInbox().getMessages();
		adapter.clear();
		for (Message m : shown) adapter.add(m.isRead() ? m.getTitle() : "\u25CF " + m.getTitle());
	}
}
