/*
 * Gives a file chooser the supplied icon and the plain file name for files with the extension
 * mlmp. For other files, and for description and traversability, it returns null so the look and
 * feel's defaults are used.
 */
package za.co.tellalix.tools;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * A FileView that shows the given icon and the file name for mlmp files.
 */
public class ImageFileView extends FileView {

    private ImageIcon mlmAppIcon;

   public ImageFileView(ImageIcon icon){
     this.mlmAppIcon = icon;
   }

 

  @Override
   public String getTypeDescription(File f) {
        // A null extension counts as not mlmp, and the match is case-sensitive, so "MLMP" gets no
        // special type.
        String extension = LharFile.getExtension(f);
        String type = null;
        if (extension != null) {
            if (extension.equals("mlmp")) {
                type = f.getName();
            } 
        }
        return type;
    }
    @Override
    public Icon getIcon(File f) {
        // Same test as the type description: only an exact mlmp extension gets the supplied icon.
        String extension = LharFile.getExtension(f);
        Icon icon = null;
        if (extension != null) {
           if (extension.equals("mlmp")) {
                icon = mlmAppIcon;
           } 
        }
        return icon;
    }

  

	@Override
	public String getName(File f) {
                String extension = LharFile.getExtension(f);
                if (extension != null) {

                 if (extension.equals("mlmp")) {
                   return f.getName();
                 } 
                }         
                return null;
	}

	@Override
	public String getDescription(File f) {
		return null;
	}

	@Override
	public Boolean isTraversable(File f) {
	 
           return null;
        }
}
