/*
 * A file reference with name, size and content Uri that can be passed between Android components
 * as a Parcelable, rebuilt through CREATOR from a parcel.
 */
package app.parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SharedFile implements Parcelable
{

  public String name;
  public long size;
  public Uri uri;

  /**
   * Reads the fields in the exact order writeToParcel writes them. Changing either order without
   * the other corrupts the unpacked values.
   */
  public SharedFile(Parcel parcel)
  {
    name = parcel.readString();
    size = parcel.readLong();
    uri = parcel.readParcelable(Uri.class.getClassLoader());
  }

  public SharedFile()
  {

  }

  @Override
  public int describeContents()
  {
    // Zero means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(name);
    dest.writeLong(size);
    dest.writeParcelable(uri, flags);
  }
  
  
  public static final Creator<SharedFile> CREATOR = new Creator<SharedFile>(){

	@Override
	public SharedFile createFromParcel(Parcel parcel)
	{
	  return new SharedFile(parcel);
	}

	@Override
	public SharedFile[] newArray(int count)
	{
	  return new SharedFile[count];
	}


  };

}
