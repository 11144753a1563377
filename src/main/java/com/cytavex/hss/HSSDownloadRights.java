package com.cytavex.hss;

import java.io.Serializable;

/**
 * The rights of a download's offline licence.
 */
public class HSSDownloadRights implements Serializable
{
}
