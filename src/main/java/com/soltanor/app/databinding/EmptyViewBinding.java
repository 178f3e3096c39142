package com.soltanor.app.databinding;

// Binding без связанных view
public final class EmptyViewBinding {
}
