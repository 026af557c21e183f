package com.google.android.support.v4.parcel;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCompat {

	/**
	 * Creates a Parcelable.Creator that forwards to the given delegate.
	 */
	public static <T> Parcelable.Creator<T> createCreator(
			ParcelableCreatorDelegate<T> callback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return ParcelableCreatorFactory.createCreator(callback);
		}
		// Below API 13 the adapter passes a null class loader to the delegate.
		return new ParcelableCreatorAdapter<T>(callback);
	}

	/**
	 * Plain creator for any API level. The delegate never receives a loader through it.
	 */
	static class ParcelableCreatorAdapter<T> implements Parcelable.Creator<T> {
		final ParcelableCreatorDelegate<T> delegate;

		public ParcelableCreatorAdapter(ParcelableCreatorDelegate<T> delegate) {
			this.delegate = delegate;
		}

		@Override
		public T createFromParcel(Parcel source) {
			return delegate.createFromParcel(source, null);
		}

		@Override
		public T[] newArray(int size) {
			return delegate.newArray(size);
		}
	}
}
