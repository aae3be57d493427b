package com.pritavik.libraryblock.SkeletonBlockTemplate;

/**
 * Must be implemented in <u>each</u> (!) activity
 * <i>e.g.</i> for looking for customized blocks in <b>proper</b> " <code>values/styles*.xml</code> " file.
 * <p>
 * Implement this interface in <u>each</u> Activity.
 *
 * @see com.pritavik.libraryblock.AccessBlock.AccessObject
 */
public interface ISkeletonActivity {

    String getScreenStyleResourceName();
}
