/*
 * Empty class declaring no fields or methods; instances carry no data.
 */
package com.milavia.video.events;

public class EmptyModel {
}
