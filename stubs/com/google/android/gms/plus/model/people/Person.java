// Stand-in for Play services' Google+ person.
package com.google.android.gms.plus.model.people;

public class Person
{
	private final String displayName;
	private final Image image;
	private final String url;
	private final String birthday;

	public Person(String displayName, String imageUrl, String url, String birthday)
	{
		this.displayName = displayName;
		// An Image is always made, even for a null url, while the real Person may have no image.
		this.image = new Image(imageUrl);
		this.url = url;
		this.birthday = birthday;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public Image getImage()
	{
		return image;
	}

	public String getUrl()
	{
		return url;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public static class Image
	{
		private final String url;

		Image(String url)
		{
			this.url = url;
		}

		public String getUrl()
		{
			return url;
		}
	}
}
