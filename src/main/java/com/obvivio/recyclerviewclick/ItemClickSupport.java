package com.obvivio.recyclerviewclick;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Item clicks for a RecyclerView: each attached row gets a click listener that reports its
 * adapter position. Adding again to the same RecyclerView returns the support already there.
 */
public class ItemClickSupport {
	// A support keeps no reference to its RecyclerView, so the weak key can be collected.
	private static final WeakHashMap<RecyclerView, ItemClickSupport> supports = new WeakHashMap<RecyclerView, ItemClickSupport>();

	private OnItemClickListener onItemClickListener;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RecyclerView recyclerView = (RecyclerView) v.getParent();
			int position = recyclerView.getChildAdapterPosition(v);
			if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
				onItemClickListener.onItemClicked(recyclerView, position, v);
			}
		}
	};

	private ItemClickSupport(RecyclerView recyclerView) {
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			recyclerView.getChildAt(i).setOnClickListener(onClickListener);
		}
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				view.setOnClickListener(onClickListener);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	public static synchronized ItemClickSupport addTo(RecyclerView recyclerView) {
		ItemClickSupport support = supports.get(recyclerView);
		if (support == null) {
			support = new ItemClickSupport(recyclerView);
			supports.put(recyclerView, support);
		}
		return support;
	}

	public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		return this;
	}

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}
}
